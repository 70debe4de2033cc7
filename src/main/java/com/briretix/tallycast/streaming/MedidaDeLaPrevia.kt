/*
 * Keeps the size the preview is open with and calls alCambiar only when the size really changes.
 */
package com.briretix.tallycast.streaming

import com.briretix.tallycast.core.CajaDelCuadro

/**
 * La medida con la que está abierta la previa. Cada cambio de tamaño de la vista se recuerda
 * y se pasa a [alCambiar]; 0×0 mientras no hay previa.
 */
class MedidaDeLaPrevia(private val alCambiar: (Int, Int) -> Unit) {
    /**
     * Volatile, so a size written on one thread is seen by readers on another.
     */
    @Volatile
    private var medida = CajaDelCuadro(0, 0)

    fun medida(): CajaDelCuadro = medida

    /** La medida con la que se abrió la previa; el render ya la tiene. */
    fun recordar(ancho: Int, alto: Int) {
        medida = CajaDelCuadro(ancho, alto)
    }

    /** Recuerda y avisa un tamaño nuevo; devuelve si cambió. Un tamaño vacío no cuenta. */
    fun alCambiarElTamano(ancho: Int, alto: Int): Boolean {
        // A zero or negative side, or the same size again, returns false without calling
        // alCambiar; for example, 1080×1920 after 1080×1920 is ignored.
        if (ancho <= 0 || alto <= 0 || CajaDelCuadro(ancho, alto) == medida) return false
        recordar(ancho, alto)
        alCambiar(ancho, alto)
        return true
    }

    /**
     * Back to 0×0, the size that means no preview, without notifying.
     */
    fun olvidar() = recordar(0, 0)
}
