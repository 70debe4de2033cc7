package com.briretix.tallycast.ui.theme

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Cotas y estilos de texto de la placa al aire.
 */
object PlacaAlAire {

    /**
     * Every scene style is centred and keeps the font padding. The visible line spacing therefore
     * comes from lineHeight plus that padding.
     */
    private fun escena(
        tamanoSp: Float, altoDeLineaSp: Float,
        familia: FontFamily, peso: FontWeight
    ) = TextStyle(
        fontFamily = familia,
        fontWeight = peso,
        fontSize = tamanoSp.sp,
        lineHeight = altoDeLineaSp.sp,
        // Conserva el padding de la fuente.
        platformStyle = PlatformTextStyle(includeFontPadding = true),
        textAlign = TextAlign.Center
    )

    // ---- Cotas de la placa --------------------------------------------------------
    val relleno = Espacio.xxl
    /**
     * This is a fixed 26 dp rather than a step of Espacio, unlike its neighbours.
     */
    val aireEntreBloques: Dp = 26.dp
    val aireDeLaFinal = Espacio.xxl
    val ladoEscudoDeLaFinal: Dp = 100.dp

    // ---- Tipografía ---------------------------------------------------------------
    val resultado: TextStyle = escena(96f, 96f, FamiliaCondensada, FontWeight.Black)
        .copy(fontFeatureSettings = "tnum")
    /**
     * A letterSpacing of 4.4 sp is 0.2 of the 22 sp size. It needs recalculating if the size
     * changes.
     */
    val final: TextStyle = escena(22f, 28f, FamiliaCondensada, FontWeight.Black)
        .copy(letterSpacing = 4.4.sp)

    /**
     * This is the only style here in FamiliaInterfaz, and it gets no extra adjustment through
     * `copy`.
     */
    val nombresDeLaFinal: TextStyle = escena(34f, 40f, FamiliaInterfaz, FontWeight.Bold)
}
