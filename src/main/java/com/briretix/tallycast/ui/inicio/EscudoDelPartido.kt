package com.briretix.tallycast.ui.inicio

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color

/**
 * Lo que hace falta para dibujar un escudo: el dibujo si existe, el color del anillo siempre.
 */
internal data class EscudoDelPartido(val dibujo: Bitmap? = null, val anillo: Color)
