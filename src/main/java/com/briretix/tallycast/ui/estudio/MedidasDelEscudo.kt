package com.briretix.tallycast.ui.estudio

import androidx.compose.ui.unit.dp

/**
 * Medidas del escudo del estudio. A 12 dp insignia in a 22 dp side leaves 10 dp.
 */
internal object MedidasDelEscudo {
    val LADO = 22.dp
    val INSIGNIA = 12.dp
}
