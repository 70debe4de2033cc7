package com.briretix.tallycast.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Espaciado y tamaños táctiles de Livestudio. Retícula base de 4 con
 * saltos irregulares (no cada 8).
 */
object Espacio {
    val ninguno: Dp = 0.dp
    val xs: Dp = 4.dp
    val sm: Dp = 8.dp
    val md: Dp = 12.dp
    val lg: Dp = 16.dp
    val xl: Dp = 20.dp
    val xxl: Dp = 24.dp
    val xxxl: Dp = 32.dp
    val enorme: Dp = 40.dp
    /**
     * maximo and toque are both 48 dp, but one is spacing and the other a minimum touch size.
     */
    val maximo: Dp = 48.dp

    // Tamaños táctiles accesibles.
    val toque: Dp = 48.dp                 // mínimo recomendado (guía Android)
    val toqueGrande: Dp = 56.dp

    // Ancho de la consola en pantallas grandes.
    val anchoConsola: Dp = 480.dp
}
