package com.briretix.tallycast.ui

/** Una celda ya dibujada: su pieza, su texto y el rectángulo que ocupa. */
data class CeldaDibujada(
    val pieza: Pieza,
    val texto: String,
    val x: Int,
    val y: Int,
    val ancho: Int,
    val alto: Int,
    val basesAncho: Int = 0,
    val basesAlto: Int = 0,
) {
    /**
     * Edges are exclusive: x = 10 with ancho = 5 gives derecha = 15, the first column past the
     * cell.
     */
    val derecha get() = x + ancho
    val abajo get() = y + alto
}
