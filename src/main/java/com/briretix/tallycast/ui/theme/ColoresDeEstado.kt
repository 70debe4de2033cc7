package com.briretix.tallycast.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colores semánticos de estado, aparte del `colorScheme` de M3.
 */
@Immutable
data class ColoresDeEstado(
    val alAire: Color,
    val alAireApretado: Color,
    val conectando: Color,
    val listo: Color,
)
