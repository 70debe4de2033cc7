/*
 * Maps a team's order to a colour from a fixed list, wrapping around it, and picks a dark or light
 * text colour by that colour's weighted brightness.
 */
package com.briretix.tallycast.data

object PaletaDeEquipos {

    private const val UMBRAL_DE_LUMINANCIA = 153

    const val TEXTO_CLARO = -0x1
    const val TEXTO_OSCURO = -0xEFEBE6

    val COLORES: List<Int> = listOf(
        -0xCF2689,
        -0xC47D0A,
        -0x4DDC,
        -0x1AB7B3,
        -0xDD4738,
        -0x0F73D6,
        -0x74A30A,
    )

    fun indicePara(orden: Int): Int {
        // Kotlin's % keeps the dividend's sign: order -1 gives -1, which is shifted to 6 with
        // seven colours.
        val vuelta = orden % COLORES.size
        return if (vuelta < 0) vuelta + COLORES.size else vuelta
    }

    fun colorPara(orden: Int): Int = COLORES[indicePara(orden)]

    fun colorDeTexto(color: Int): Int =
        if (luminancia(color) > UMBRAL_DE_LUMINANCIA) TEXTO_OSCURO else TEXTO_CLARO

    private fun luminancia(color: Int): Int {
        val rojo = (color shr 16) and 0xFF
        val verde = (color shr 8) and 0xFF
        val azul = color and 0xFF
        return (rojo * 299 + verde * 587 + azul * 114) / 1000
    }
}
