/*
 * Turns lens data into zoom factors relative to the main camera, keeps the ones inside the
 * device's range for display, and clamps a pinch request into that range.
 */
package com.briretix.tallycast.core

import kotlin.math.roundToInt

/**
 * Los aumentos de zoom: los que ofrecen los lentes del equipo, medidos contra el principal, y el
 * que pide una pinza.
 */
object AumentosDeZoom {

    /** El aumento que pide la pinza, dentro del rango del equipo. */
    fun ratioDeLaPinza(pedido: Float, minimo: Float, maximo: Float): Float =
        if (maximo < minimo) pedido else pedido.coerceIn(minimo, maximo)

    /**
     * Los aumentos de los lentes que caben en el rango [minimo]..[maximo], más el 1x, de menor a
     * mayor y redondeados a una décima sin repetir.
     */
    fun aumentosOfrecibles(minimo: Float, maximo: Float, ratios: List<Float>): List<Float> =
        (ratios + 1f)
            .filter { it.isFinite() && it in minimo..maximo }
            .map { (it * 10f).roundToInt() / 10f }
            .distinct()
            .sorted()

    /** Cada focal relativa a la [focalPrincipal] (la de 1x). */
    fun ratiosDesdeFocales(focales: List<Float>, focalPrincipal: Float): List<Float> =
        focales.filter { it.isFinite() && it > 0f }.map { it / focalPrincipal }

    /**
     * Cada lente relativo al [principal] por su campo de visión: la focal sobre la diagonal del
     * sensor, que es lo que fija cuánto se acerca la imagen.
     */
    fun ratiosRelativos(fisicos: List<LenteFisico>, principal: LenteFisico): List<Float> {
        // The main lens's focal-to-diagonal ratio is the 1x reference; e.g. 4.2 mm over 7 mm gives
        // 0.6, so a lens at 12.6 mm over 7 mm reports 1.8 / 0.6 = 3x.
        val base = principal.focal / principal.diagonal
        // Lenses with no sensor diagonal are dropped before the division.
        return fisicos.filter { it.diagonal > 0f }.map { (it.focal / it.diagonal) / base }
    }
}
