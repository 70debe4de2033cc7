package com.briretix.tallycast.ui.theme

import androidx.compose.material3.Shapes
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Las formas de Livestudio. */
val lsShapes: Shapes get() = FormasLivestudio

/** Los extras de Livestudio que el esquema de Material no cubre; por defecto, los de [LsExtra]. */
val LocalLsExtra: ProvidableCompositionLocal<LsExtra> =
    staticCompositionLocalOf { LsExtra() }

/** Los tokens del tema; por defecto, los del modo claro. */
val LocalTokens: ProvidableCompositionLocal<TokensDelTema> =
    staticCompositionLocalOf { TokensClaro }
