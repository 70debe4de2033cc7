package com.briretix.tallycast.core

/**
 * El reloj del carrusel: qué imagen se ve, cuál sigue y cuánto lleva de camino
 * el slide, todo calculado a partir del tiempo transcurrido.
 */
object CarruselEnElTiempo {

    /**
     * En qué va un carrusel de [cantidad] imágenes a los [msTranscurridos] desde
     * que arrancó el reloj, con turnos de [intervaloMs] y [transicionMs] de
     * camino. La transición ocupa el final de cada turno; antes de eso la imagen
     * actual se queda quieta.
     */
    fun paso(cantidad: Int, intervaloMs: Long, transicionMs: Long, msTranscurridos: Long): PasoDelCarrusel {
        if (cantidad <= 0) return PasoDelCarrusel(0, 0, 0f)
        // With a single image there is nothing to slide to, so the next index stays 0.
        if (cantidad == 1) return PasoDelCarrusel(0, 0, 0f)
        // The floor of 1 avoids dividing by zero, and the slide can take at most the whole turn.
        val ciclo = intervaloMs.coerceAtLeast(1L)
        val camino = transicionMs.coerceIn(0L, ciclo)
        val t = msTranscurridos.coerceAtLeast(0L)
        val actual = ((t / ciclo) % cantidad).toInt()
        val turno = t % ciclo
        val duranteElDeslizar = ciclo - camino
        // With 4 images, a 3000 ms turn and 600 ms of slide, t = 8700 shows image 2 at turn 2700,
        // which gives progress 0.5.
        val progreso = if (camino > 0 && turno >= duranteElDeslizar)
            ((turno - duranteElDeslizar).toFloat() / camino).coerceIn(0f, 1f) else 0f
        return PasoDelCarrusel(
            actual,
            (actual + 1) % cantidad,
            progreso,
        )
    }

    /** Smoothstep clásico sobre el progreso acotado a 0..1. */
    fun suave(progreso: Float): Float {
        val t = progreso.coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }
}
