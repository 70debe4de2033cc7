package com.briretix.tallycast.core

/** Rectángulo en coordenadas flotantes; derecha y abajo se derivan del origen y el tamaño. */
data class Rectangulo(val izquierda: Float, val arriba: Float, val ancho: Float, val alto: Float) {
    /**
     * Computed on each read, not stored; equals, hashCode and copy ignore it.
     */
    val derecha: Float get() = izquierda + ancho
    val abajo: Float get() = arriba + alto
}
