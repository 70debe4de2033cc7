package com.briretix.tallycast.ui.biblioteca.equipos

/**
 * Un color elegido fuera de la paleta, en la hoja «Otro color».
 */
internal object ColorPropio {

    /** Con el que abre la hoja: matiz 0, saturación y brillo llenos (rojo puro). */
    const val inicial: Int = 0xFFFF0000.toInt()

    /** El color como `#RRGGBB`, sin el alfa. */
    fun hexadecimal(color: Int): String = "#%06X".format(color and 0xFFFFFF)
}
