package com.briretix.tallycast.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Cómo se mezclan el saliente y el entrante mientras avanza la transición.
 *
 * [componer] dibuja la mezcla en el lienzo según el progreso; cualquiera de los dos bitmaps puede faltar.
 */
interface ComposicionDeTransicion {
    /**
     * A null bitmap must be skipped so the other one can still be drawn. The same pincel serves
     * both drawings.
     */
    fun componer(
        lienzo: Canvas,
        saliente: Bitmap?,
        entrante: Bitmap?,
        progreso: Float,
        pincel: Paint,
    )
}
