/*
 * Turns a Partido into one '|'-joined line of marker, version, escaped local and visitor ids and
 * state name, and parses that line back.
 */
package com.briretix.tallycast.data

import com.briretix.tallycast.core.FieldCodec

object PartidoCodec {
    private const val MARCA = "V"
    private const val VERSION = "1"
    private const val CAMPOS = 5
    private const val SEP = '|'

    fun encode(partido: Partido): String = listOf(
        MARCA,
        VERSION,
        FieldCodec.escape(partido.equipoLocalId),
        FieldCodec.escape(partido.equipoVisitanteId),
        partido.estado.name,
    ).joinToString(SEP.toString())

    fun decode(texto: String): Partido? {
        if (texto.isEmpty()) return null
        val partes = FieldCodec.split(texto)
        // Any other field count, marker or version rejects the text as null, as do empty ids
        // below.
        if (partes.size != CAMPOS || partes[0] != MARCA || partes[1] != VERSION) return null
        val local = FieldCodec.unescape(partes[2])
        val visitante = FieldCodec.unescape(partes[3])
        if (local.isEmpty() || visitante.isEmpty()) return null
        // An unknown state name does not reject the text; it becomes PREPARADO.
        val estado = EstadoDelPartido.entries.firstOrNull { it.name == partes[4] }
            ?: EstadoDelPartido.PREPARADO
        return Partido(local, visitante, estado)
    }
}
