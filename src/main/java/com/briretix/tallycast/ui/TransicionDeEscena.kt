package com.briretix.tallycast.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import com.briretix.tallycast.ui.theme.Movimiento

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Una transición de escena entre dos imágenes: [saliente] (la escena al aire) y [entrante] (la nueva).
 * Cada cuadro se compone sobre uno de dos Bitmaps de salida que se reusan por turnos.
 */
class TransicionDeEscena(
    val saliente: Bitmap?,
    val entrante: Bitmap?,

    val turno: Int = 0,
    val tipo: Movimiento.TipoDeTransicion = Movimiento.transicionDeEscenaPorDefecto,

    /** La duración de la transición, en milisegundos. */
    val duracionMs: Int = Movimiento.transicionDeEscena,
) {
    private companion object {
        /** La cantidad de cuadros por segundo en que se reparte la transición. */
        const val CUADROS_POR_SEGUNDO = 30

        /** Cuántos cuadros se entregan para una transición de esa [duracionMs]; al menos uno. */
        fun cuadrosEn(duracionMs: Int): Int =
            maxOf(1, (duracionMs / 1000f * CUADROS_POR_SEGUNDO).roundToInt())
    }

    /** El instante, en milisegundos, del cuadro con ese [indice]. */
    fun instanteDelCuadro(indice: Int): Long = indice * 1000L / CUADROS_POR_SEGUNDO

    /** El progreso, en [0..1], a los [transcurridoMs], pasado por la curva del [tipo]. */
    fun progresoEn(transcurridoMs: Long): Float {
        // Elapsed time over the duration, clamped so that times before the start or after the end
        // hold the first or last pose. For example, 250 ms of 500 gives 0.5 before the curve is
        // applied.
        val lineal = (transcurridoMs.toFloat() / duracionMs).coerceIn(0f, 1f)
        return tipo.curva().transform(lineal)
    }

    fun cuadroEn(transcurridoMs: Long): Bitmap = cuadro(progresoEn(transcurridoMs))

    /**
     * Frame index to time at 30 per second. For example, index 3 is 100 ms.
     */
    fun cuadroDelIndice(indice: Int): Bitmap = cuadroEn(instanteDelCuadro(indice))

    /** Compone el cuadro de ese [progreso] en el siguiente lienzo de salida y lo devuelve. */
    fun cuadro(progreso: Float): Bitmap {
        // With neither image there is nothing to size or draw. This returns the 1×1 first buffer
        // without clearing it or advancing the turn.
        if (ancho <= 0 || alto <= 0) return destinos[0]
        val destino = destinos[siguienteDestino]
        // Only two buffers take turns, so a returned frame stays intact only until the
        // next-but-one call draws over it.
        siguienteDestino = (siguienteDestino + 1) % destinos.size

        val lienzo = Canvas(destino)
        // The buffer is reused, so the frame drawn two calls ago must be wiped or it would show
        // through transparent areas.
        lienzo.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Clamped again because callers can reach cuadro() directly with any progress value.
        tipo.composicion().componer(lienzo, saliente, entrante, progreso.coerceIn(0f, 1f), pincel)

        return destino
    }

    /**
     * The incoming image's size wins. The outgoing one's is used only when there is no incoming
     * image.
     */
    private val ancho = entrante?.width ?: saliente?.width ?: 0
    private val alto = entrante?.height ?: saliente?.height ?: 0
    /**
     * For example, 500 ms gives 15 frames, and 10 ms rounds to 0 and is raised to 1.
     */
    val cuadros = cuadrosEn(duracionMs)

    /** Los dos lienzos de salida, creados al primer uso y reusados en vez de crear uno por cuadro. */
    private val destinos: List<Bitmap> by lazy {
        // Bitmap.createBitmap rejects zero sizes, so each side is at least 1.
        List(2) {
            Bitmap.createBitmap(max(1, ancho), max(1, alto), Bitmap.Config.ARGB_8888)
        }
    }

    /** Qué lienzo de salida toca en el próximo cuadro; se alternan. */
    private var siguienteDestino = 0

    private val pincel = Paint()
}
