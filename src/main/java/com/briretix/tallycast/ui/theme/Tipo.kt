/*
 * Holds fixed Compose text styles that screens read by name. Styles for changing digits use the
 * condensed family at Black weight with the "tnum" feature. Labels and actions use the interface
 * family at Medium or SemiBold weight, and two styles draw on width-specific families. Every style
 * except micro is built once when the object is first accessed and never changes after that.
 */
package com.briretix.tallycast.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Named text presets.
 *
 * Values use SP, so they follow the user's font scaling.
 */
object Tipo {
    /**
     * A getter rather than a stored value, so each read goes back to
     * TipografiaLivestudio.labelSmall instead of keeping a copy taken when Tipo is first used.
     */
    val micro: TextStyle get() = TipografiaLivestudio.labelSmall
    /**
     * "tnum" asks the font for tabular figures, so each digit has the same advance width and a
     * changing count does not shift its neighbours sideways. This holds only if the condensed
     * family provides that feature.
     */
    val numeroTablero: TextStyle = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 36.sp,
    )
    val numeroChapa: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 22.sp,
    )
    val tiempoDelPartido: TextStyle = TextStyle(
        fontSize = 30.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 34.sp,
    )
    /**
     * Has no "tnum", so digits here are not held to equal widths.
     */
    val marca: TextStyle = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        letterSpacing = 0.sp,
        lineHeight = 26.sp,
    )
    /**
     * lineHeight equals fontSize (23sp), so the line box is no taller than the glyph size and any
     * multi-line title is set tightly.
     */
    val tituloDelAviso: TextStyle = TextStyle(
        fontSize = 23.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        letterSpacing = 0.sp,
        lineHeight = 23.sp,
    )
    val equipoDelAsistente: TextStyle = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        letterSpacing = 0.sp,
        lineHeight = 36.sp,
    )
    val versus: TextStyle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        letterSpacing = 0.sp,
        lineHeight = 24.sp,
    )
    /**
     * Same values as rotuloDeCampo below, but the two are separate objects, so a change to one
     * leaves the other as it is.
     */
    val chipDeEstado: TextStyle = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 18.sp,
    )
    val rotuloDeCampo: TextStyle = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 18.sp,
    )
    /**
     * Differs from botonDelAire only in weight, SemiBold against Medium.
     */
    val aireDelChip: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 16.sp,
    )
    val botonDelAire: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 16.sp,
    )
    /**
     * A fractional size is allowed because sp is a float unit. For example, 11.5sp at a font scale
     * of 2.0 renders as 23sp.
     */
    val cifraDelAire: TextStyle = TextStyle(
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.2.sp,
        lineHeight = 16.sp,
    )
    val chipDeDuracion: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 18.sp,
    )
    /**
     * accionPrincipalDeLaHoja matches this style except for its SemiBold weight. The primary
     * action stands out by weight alone, not by size.
     */
    val accionDeLaHoja: TextStyle = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 20.sp,
    )
    val accionPrincipalDeLaHoja: TextStyle = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 20.sp,
    )
    /**
     * lineHeight (34sp) is smaller than fontSize (40sp), so the line box is tighter than the
     * glyphs. Tall digits may reach past the box unless the surrounding layout leaves room.
     */
    val cifraDelEquipo: TextStyle = TextStyle(
        fontSize = 40.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 34.sp,
    )
    /**
     * 42sp is the largest size here. lineHeight matches it exactly, so a single line measures 42sp
     * tall.
     */
    val cifraDelReloj: TextStyle = TextStyle(
        fontSize = 42.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 42.sp,
    )
    val cifraDelEstado: TextStyle = TextStyle(
        fontSize = 19.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaCondensada,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.3.sp,
        lineHeight = 22.sp,
    )
    val tituloDelPanel: TextStyle = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 20.sp,
    )
    /**
     * Uses FamiliaAncho875, the only style that draws on that family.
     */
    val accionDelEstudio: TextStyle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaAncho875,
        letterSpacing = 0.sp,
        lineHeight = 24.sp,
    )
    /**
     * Uses FamiliaAncho75 at 10sp, the smallest fixed size in this object.
     */
    val marcaDeLaRepeticion: TextStyle = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FamiliaAncho75,
        letterSpacing = 0.sp,
        lineHeight = 14.sp,
    )
    /**
     * Same values as botonDelAire, kept as a separate object.
     */
    val rotuloDeLaEscena: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 16.sp,
    )
}
