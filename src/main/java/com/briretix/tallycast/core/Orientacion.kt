/*
 * Lists the two output shapes with their aspect ratio and encoder rotation; laOtra switches
 * between them.
 */
package com.briretix.tallycast.core

/**
 * La forma del cuadro que sale al aire: su proporción [ancho]:[alto] y el giro, en grados, con
 * que el codificador recibe el video (que siempre se prepara con el lado largo primero).
 */
enum class Orientacion(val ancho: Int, val alto: Int, val rotacion: Int) {
    HORIZONTAL(16, 9, 0),
    /**
     * VERTICAL swaps the ratio and asks the encoder for a 90-degree turn.
     */
    VERTICAL(9, 16, 90);

    val esHorizontal: Boolean get() = this == HORIZONTAL

    /** La otra orientación. */
    val laOtra: Orientacion get() = if (esHorizontal) VERTICAL else HORIZONTAL

    companion object {
        val POR_DEFECTO: Orientacion = HORIZONTAL
    }
}
