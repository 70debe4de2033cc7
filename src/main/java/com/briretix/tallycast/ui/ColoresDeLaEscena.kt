package com.briretix.tallycast.ui

import androidx.compose.ui.graphics.Color

/** Colores fijos que pinta el propio motor de la escena. */
internal object ColoresDeLaEscena {
    /** Color que se usa cuando un equipo no trae el suyo. */
    const val SIN_COLOR_DE_EQUIPO = 0xff8f959f.toInt()

    /** Alto de la franja, como fracción de la escena. */
    const val FRACCION_DE_LA_FRANJA = 0.014f

    /** Degradado del fondo, de arriba hacia abajo. */
    val FONDO_ARRIBA = Color(0xff0e1117)
    /**
     * These are ARGB values, with alpha in the leading byte.
     */
    val FONDO_ABAJO = Color(0xff05060a)

    val TINTA_DE_LA_ETIQUETA = Color(0xff0b0c0f)

    val AMARILLO = Color(0xfff2c230)

    /** Velo y borde de cada renglón. */
    val VELO_DEL_RENGLON = Color(0x9e080a0e)
    /**
     * An alpha byte of 0x24 leaves the border mostly see-through over the row veil.
     */
    val BORDE_DEL_RENGLON = Color(0x24ffffff)

    /** El campo, su franja y su línea. */
    val CAMPO = Color(0xff3a5e3d)
    val CAMPO_FRANJA = Color(0xff36573a)
    val CAMPO_LINEA = Color(0x8cffffff)

    /**
     * This is an alpha fraction from 0 to 1, so 0.55 lets whatever is beneath show through the
     * glow.
     */
    const val ALFA_DEL_BRILLO = 0.55f
}
