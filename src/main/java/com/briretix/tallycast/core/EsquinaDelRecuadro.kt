package com.briretix.tallycast.core

/** A corner of the box being dragged to resize it, and which of the box's edges it moves
 *  (left or right, top or bottom). */
enum class EsquinaDelRecuadro(val mueveLaIzquierda: Boolean, val mueveLaArriba: Boolean) {
    /**
     * A false flag means the opposite edge moves: right instead of left, bottom instead of top.
     */
    SUPERIOR_IZQUIERDA(mueveLaIzquierda = true, mueveLaArriba = true),
    SUPERIOR_DERECHA(mueveLaIzquierda = false, mueveLaArriba = true),
    INFERIOR_IZQUIERDA(mueveLaIzquierda = true, mueveLaArriba = false),
    INFERIOR_DERECHA(mueveLaIzquierda = false, mueveLaArriba = false),
}
