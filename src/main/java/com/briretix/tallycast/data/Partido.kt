/*
 * Holds a match's two team ids and its state; its sport is taken from the local team, else
 * Deporte.porDefecto.
 */
package com.briretix.tallycast.data

import com.briretix.tallycast.core.Deporte

data class Partido(
    val equipoLocalId: String,
    val equipoVisitanteId: String,
    val estado: EstadoDelPartido = EstadoDelPartido.PREPARADO,
)

fun Partido.deporteCon(equipos: List<Equipo>): Deporte =
    equipos.firstOrNull { it.id == equipoLocalId }?.deporte ?: Deporte.porDefecto
