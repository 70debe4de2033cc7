package com.briretix.tallycast.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Elevaciones de Livestudio. Tipadas en [Dp] para pasarlas directamente
 * al parámetro `shadowElevation`/`tonalElevation` de las superficies.
 */
object Elevacion {
    /**
     * Values rise from 0 to 12 dp. plano, at zero, casts no shadow.
     */
    val plano: Dp = 0.dp              // sólida, tocando el lienzo
    val minima: Dp = 1.dp             // casi imperceptible
    val baja: Dp = 3.dp
    val media: Dp = 6.dp
    val alta: Dp = 8.dp
    val maxima: Dp = 12.dp
}
