package com.briretix.tallycast.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Extensiones de color que no existen en [ColorScheme]; viven en el
 * CompositionLocal del tema para que se adapten a claro/oscuro. Acceso a
 * través de MaterialTheme.extra.{ok|warn|warnText|studioPanel}.
 */
class LsExtra(
    val ok: Color = Verde,
    val warn: Color = TokensClaro.aviso,
    val warnText: Color = TokensClaro.aviso,
    val studioPanel: Color = TokensClaro.tarjeta.copy(alpha = 0.94f)
)
