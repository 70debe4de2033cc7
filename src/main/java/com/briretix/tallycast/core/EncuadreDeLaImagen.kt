/*
 * Scales an image uniformly about the box center: CUBRIR takes the larger axis scale, so the image
 * overflows the box; CONTENER takes the smaller, so it fits with margins.
 */
package com.briretix.tallycast.core

/** Calcula el rectángulo de una imagen centrada dentro de un recuadro, según el encuadre. */
object EncuadreDeLaImagen {
    fun destino(
        anchoRecuadro: Int,
        altoRecuadro: Int,
        anchoImagen: Int,
        altoImagen: Int,
        encuadre: Encuadre
    ): Rectangulo {
        // With any non-positive size, the result is the whole box, unscaled.
        if (anchoImagen <= 0 || altoImagen <= 0 || anchoRecuadro <= 0 || altoRecuadro <= 0) {
            return Rectangulo(0f, 0f, anchoRecuadro.toFloat(), altoRecuadro.toFloat())
        }

        val escalaX = anchoRecuadro.toFloat() / anchoImagen
        val escalaY = altoRecuadro.toFloat() / altoImagen
        val escala = when (encuadre) {
            Encuadre.CUBRIR -> maxOf(escalaX, escalaY)
            Encuadre.CONTENER -> minOf(escalaX, escalaY)
        }
        val ancho = anchoImagen * escala
        val alto = altoImagen * escala
        // In a 100×50 box, a 50×50 image under CUBRIR scales by 2 to 100×100 at (0,-25), a
        // negative offset; under CONTENER it stays 50×50 at (25,0).
        return Rectangulo((anchoRecuadro - ancho) / 2f, (altoRecuadro - alto) / 2f, ancho, alto)
    }
}
