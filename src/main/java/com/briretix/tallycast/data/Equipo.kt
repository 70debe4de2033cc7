package com.briretix.tallycast.data

import com.briretix.tallycast.core.Deporte

/**
 * Un equipo.
 *
 * El color legacy (`colorPrincipal`) es opcional: [SIN_COLOR] / 0 = sin color propio, y el
 * equipo cae a su paleta por [colorIndex]. Si hay color propio, [colorAsignado] lo usa.
 */
data class Equipo(
    val id: String,
    val nombre: String,
    val nombreCorto: String,
    val colorPrincipal: Int,
    val colorSecundario: Int,
    val logo: String? = null,
    val deporte: Deporte = Deporte.porDefecto,
    /** Índice del equipo en la paleta de colores. */
    val colorIndex: Int = 0,
) {
    /**
     * Color de salida del equipo: el legacy si está definido, si no el de su
     * colorIndex en la paleta.
     */
    val colorAsignado: Int
        get() = if (colorPrincipal != SIN_COLOR && colorPrincipal != 0) colorPrincipal
                else PaletaDeEquipos.colorPara(colorIndex)

    /**
     * Both -1 and 0 mean no own color, so colorAsignado uses the palette entry for colorIndex; a
     * stored 0 always falls back to the palette.
     */
    companion object { const val SIN_COLOR = -1 }
}
