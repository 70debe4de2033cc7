package com.briretix.tallycast.core

/** Recorte del bitrate según el estado térmico del aparato. Por debajo de MODERADO se deja el
 * bitrate como está; a partir de ahí se baja más cuanto más caliente está. */
object PoliticaTermica {

    private const val MODERADO = 2
    private const val SEVERO = 3
    private const val CRITICO = 4

    /** Bitrate con el que conviene arrancar/aplicar: el aceptado, recortado según el estado térmico. */
    fun bitratePara(aceptadoBps: Int, estado: Int): Int {
        // Example: 4,000,000 at SEVERO gives 2,000,000; 1,200,000 at CRITICO gives 420,000, raised
        // to 1,000,000. Lower states return unchanged.
        val fraccion = when {
            estado >= CRITICO -> 0.35
            estado == SEVERO -> 0.50
            estado == MODERADO -> 0.75
            else -> return aceptadoBps
        }
        // No baja de 1 Mbps, salvo que el aceptado ya sea menor.
        return (aceptadoBps * fraccion).toInt().coerceAtLeast(minOf(1_000_000, aceptadoBps))
    }
}
