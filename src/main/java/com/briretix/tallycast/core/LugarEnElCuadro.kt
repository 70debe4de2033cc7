/*
 * Stores a box as fractions of the frame and pulls it back inside it by clamping size, then
 * position.
 */
package com.briretix.tallycast.core

/**
 * El lugar de un elemento en el cuadro, en fracciones (0..1) de su ancho y su alto: la esquina
 * superior izquierda ([x], [y]) y el tamaño.
 */
data class LugarEnElCuadro(val x: Float, val y: Float, val ancho: Float, val alto: Float) {

    /**
     * El mismo lugar metido en el cuadro: el tamaño no pasa de 1 ni baja de 0 y la caja se corre
     * lo justo para quedar adentro, sin achicarse.
     */
    fun acotado(): LugarEnElCuadro {
        val a = ancho.coerceIn(0f, 1f)
        val h = alto.coerceIn(0f, 1f)
        // Size is clamped first so the range 0..1-a is never empty; e.g. x 0.8 with width 0.5
        // moves to 0.5.
        return LugarEnElCuadro(x.coerceIn(0f, 1f - a), y.coerceIn(0f, 1f - h), a, h)
    }

    companion object {
        /** La mitad del cuadro, centrada: el lugar de un elemento que todavía no se ubicó. */
        val CENTRADO = LugarEnElCuadro(0.25f, 0.25f, 0.5f, 0.5f)
    }
}
