package com.briretix.tallycast.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/** El saliente se corre hacia la izquierda y el entrante llega desde la derecha, ambos sin transparencia. */
internal object ComposicionDelDeslizamiento : ComposicionDeTransicion {
    override fun componer(
        lienzo: Canvas,
        saliente: Bitmap?,
        entrante: Bitmap?,
        progreso: Float,
        pincel: Paint,
    ) {
        val ancho = lienzo.width
        // On a 400 px canvas at progreso 0.25, corrimiento is 100. The outgoing bitmap is drawn at
        // x = -100 and the incoming one at x = 300.
        val corrimiento = ancho * progreso
        // Only x moves; both bitmaps stay at y = 0.
        saliente?.let { lienzo.drawBitmap(it, -corrimiento, 0f, pincel) }
        entrante?.let { lienzo.drawBitmap(it, ancho - corrimiento, 0f, pincel) }
    }
}
