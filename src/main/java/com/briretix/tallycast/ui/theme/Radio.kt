package com.briretix.tallycast.ui.theme

import androidx.compose.ui.unit.Dp

/**
 * Radios de esquina de la app.
 */
object Radio {
    /**
     * Each entry just exposes the matching top-level Radio value.
     */
    val minimo: Dp = RadioMinimo
    val chico: Dp = RadioChico
    val medio: Dp = RadioMedio
    val grande: Dp = RadioGrande
    val muyGrande: Dp = RadioMuyGrande
}
