/*
 * Converts between track pixels and buffer milliseconds by plain proportion, and hit-tests a touch
 * against the band and its marks. For example, 50 px on a 500 px track over a 60 000 ms buffer
 * gives 6 000 ms, and xDelInstante maps 6 000 ms back to 50 px. A width or length of zero or less
 * gives 0 rather than a division. Among equally near marks, muescaDe keeps the first index.
 */
package com.briretix.tallycast.ui.estudio

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Las cuentas de la pista de la repetición entre píxeles y milisegundos del buffer: dónde cae un
 * instante, cuánto tiempo es un arrastre, qué zona de la banda tocó el dedo y qué marca.
 */
object ZonasDeLaBanda {

    /**
     * La zona de la banda que va de [xInicio] a [xFin] bajo [x]: una manija si el dedo cae a
     * [radioDeLaManijaPx] de su borde (la más cercana si las dos alcanzan), la banda si cae entre
     * los bordes, y null fuera de ella.
     */
    fun de(x: Float, xInicio: Float, xFin: Float, radioDeLaManijaPx: Float): ZonaDeLaBanda? {
        val alInicio = abs(x - xInicio)
        val alFin = abs(x - xFin)
        return when {
            // Ties go to the start handle. With edges at 100 and 110 and a 20 px radius, x = 104
            // gives INICIO (4 ≤ 6) and x = 108 gives FIN (8 > 2).
            alInicio <= radioDeLaManijaPx && alInicio <= alFin -> ZonaDeLaBanda.INICIO
            // Reached only when the start check failed, so either the start is out of reach or the
            // end is nearer.
            alFin <= radioDeLaManijaPx -> ZonaDeLaBanda.FIN
            // Reached only when the touch is beyond both radii; when xInicio exceeds xFin the
            // range is empty and the band never matches.
            x in xInicio..xFin -> ZonaDeLaBanda.BANDA
            else -> null
        }
    }

    /** Los milisegundos del buffer que recorren [pixeles] sobre una pista de [anchoPx]. */
    fun corrimientoDePixeles(pixeles: Float, largoDelBufferMs: Long, anchoPx: Float): Long =
        if (anchoPx <= 0f) 0L else (pixeles / anchoPx * largoDelBufferMs).roundToLong()

    /** Dónde cae el instante [ms] del buffer sobre una pista de [anchoPx]. */
    fun xDelInstante(ms: Long, largoDelBufferMs: Long, anchoPx: Float): Float =
        if (largoDelBufferMs <= 0L) 0f else ms.toFloat() / largoDelBufferMs * anchoPx

    /** El índice de la marca de [posiciones] más cercana a [x] dentro de [radioPx], o null. */
    fun muescaDe(x: Float, posiciones: List<Float>, radioPx: Float): Int? =
        posiciones.indices
            .filter { abs(posiciones[it] - x) <= radioPx }
            .minByOrNull { abs(posiciones[it] - x) }
}
