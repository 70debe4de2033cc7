/*
 * Fixed icon sizes in dp, kept in one object for reuse.
 */
package com.briretix.tallycast.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Tamaños de icono de Livestudio.
 */
object Icono {
    val chicoDelAire: Dp = 13.dp
    val chico: Dp = 20.dp
    val grande: Dp = 24.dp
    /**
     * Sits between chico and grande.
     */
    val marca: Dp = 22.dp
}
