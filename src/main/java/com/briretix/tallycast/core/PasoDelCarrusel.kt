/*
 * Tracks the shown and incoming carousel images; enMovimiento is true for any progress above 0,
 * including 1.
 */
package com.briretix.tallycast.core

/**
 * En qué va el carrusel: la imagen [indice] que se ve, la [siguiente] que entra y cuánto lleva
 * el slide (0 = quieto, 1 = terminado).
 */
data class PasoDelCarrusel(val indice: Int, val siguiente: Int, val progresoDelSlide: Float) {
    val enMovimiento: Boolean get() = progresoDelSlide > 0f
}
