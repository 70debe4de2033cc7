package com.briretix.tallycast.ui

import android.graphics.Bitmap

/**
 * Uno de los equipos que presenta una escena. Local y visitante son dos
 * instancias de la misma clase.
 *
 * [color] `null` significa que no hay color; [escudo] `null` que no hay escudo.
 */
data class EquipoDeLaEscena(
    val nombre: String = "",
    val nombreCorto: String = "",
    val escudo: Bitmap? = null,
    val color: Int? = null
) {
    /** Este equipo tal y como sale al aire. */
    fun alAire() = EquipoAlAire(
        colorPrincipal = color,
        logo = escudo,
        nombreCorto = nombreCorto
    )
}
