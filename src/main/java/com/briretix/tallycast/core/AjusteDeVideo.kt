package com.briretix.tallycast.core

/**
 * El tamaño de salida del video según la calidad y la orientación: en vertical se dan vuelta
 * ancho y alto.
 */
object AjusteDeVideo {

    /** El (ancho, alto) nominal de [calidad] en [orientacion]. */
    fun tamanoNominal(calidad: CalidadDeVideo, orientacion: Orientacion): Pair<Int, Int> =
        if (orientacion.esHorizontal) calidad.anchoHorizontal to calidad.altoHorizontal
        else calidad.altoHorizontal to calidad.anchoHorizontal

    /**
     * Los tamaños a probar en orden: el nominal de [calidad] y, por si el equipo no lo aguanta,
     * los de las calidades más bajas.
     */
    fun tamanosDeSalida(calidad: CalidadDeVideo, orientacion: Orientacion): List<Pair<Int, Int>> =
        CalidadDeVideo.entries.filter { it.ordinal >= calidad.ordinal }.map { tamanoNominal(it, orientacion) }
}
