package com.briretix.tallycast.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R

// Una sola fuente variable (Archivo, ejes wght + wdth) genera toda la jerarquía:
// el peso vive en el eje wght y la condensación en el eje wdth.
private const val ANCHO_NORMAL = 100f      // eje wdth: normal
/**
 * FamiliaAncho75 is named after this value, and its comment repeats it, so changing the number
 * leaves both stating 75. Every width must lie within the wdth range of R.font.archivo, since
 * OpenType clamps values outside an axis to its limits.
 */
private const val ANCHO_ESTRECHO = 75f      // eje wdth: estrecho
/**
 * FamiliaAncho875 and its comment also repeat this value. The four widths step by 12.5, from 62.5
 * to 100, so this one sits between ANCHO_ESTRECHO and ANCHO_NORMAL.
 */
private const val ANCHO_APRETADO = 87.5f    // eje wdth: apretado
/**
 * The narrowest width; FamiliaCondensada uses it, so it sets every display style (64, 44 and 34
 * sp, Black). On the OpenType wdth axis the value is a percentage of normal width, so 62.5 gives
 * glyphs about five-eighths as wide as ANCHO_NORMAL.
 */
private const val ANCHO_CONDENSADO = 62.5f  // eje wdth: condensado

// Peso de las leyendas pequeñas.
private val PesoLeyenda = FontWeight.Normal

// Familia INTERFAZ: wdth normal (100).
val FamiliaInterfaz = FontFamily(
    archivo(FontWeight.Normal),
    archivo(FontWeight.Medium),
    archivo(FontWeight.SemiBold),
    archivo(FontWeight.Bold),
    archivo(FontWeight.ExtraBold),
    archivo(FontWeight.Black),
)

// Familia wdth 87.5 (SemiBold/Bold/Black).
val FamiliaAncho875 = FontFamily(
    archivo(FontWeight.SemiBold, ANCHO_APRETADO),
    archivo(FontWeight.Bold, ANCHO_APRETADO),
    archivo(FontWeight.Black, ANCHO_APRETADO),
)

// Familia wdth 75 (Bold/ExtraBold/Black).
val FamiliaAncho75 = FontFamily(
    archivo(FontWeight.Bold, ANCHO_ESTRECHO),
    archivo(FontWeight.ExtraBold, ANCHO_ESTRECHO),
    archivo(FontWeight.Black, ANCHO_ESTRECHO),
)

// Familia CONDENSADA: wdth 62.5 (Bold/Black).
val FamiliaCondensada = FontFamily(
    archivo(FontWeight.Bold, ANCHO_CONDENSADO),
    archivo(FontWeight.Black, ANCHO_CONDENSADO),
)

/**
 * Escala tipográfica sobre Archivo: los display en la familia condensada (Black) y el
 * resto en la familia de interfaz (wdth 100).
 */
val TipografiaLivestudio = Typography(
    displayLarge = TextStyle(
        fontWeight = FontWeight.Black, fontSize = 64.sp, lineHeight = 64.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaCondensada,
    ),
    displayMedium = TextStyle(
        fontWeight = FontWeight.Black, fontSize = 44.sp, lineHeight = 48.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaCondensada,
    ),
    displaySmall = TextStyle(
        fontWeight = FontWeight.Black, fontSize = 34.sp, lineHeight = 40.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaCondensada,
    ),
    headlineLarge = TextStyle(
        fontWeight = FontWeight.Medium, fontSize = 28.sp, lineHeight = 36.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    headlineMedium = TextStyle(
        fontWeight = FontWeight.Medium, fontSize = 20.sp, lineHeight = 28.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    headlineSmall = TextStyle(
        fontWeight = FontWeight.Medium, fontSize = 17.sp, lineHeight = 26.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.Medium, fontSize = 17.sp, lineHeight = 24.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.Medium, fontSize = 15.sp, lineHeight = 24.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    titleSmall = TextStyle(
        fontWeight = FontWeight.Medium, fontSize = 15.sp, lineHeight = 20.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    bodyLarge = TextStyle(
        fontWeight = FontWeight.Normal, fontSize = 17.sp, lineHeight = 24.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    bodyMedium = TextStyle(
        fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 22.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    bodySmall = TextStyle(
        fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 20.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    labelLarge = TextStyle(
        fontWeight = FontWeight.SemiBold, fontSize = 17.sp, lineHeight = 24.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    labelMedium = TextStyle(
        fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp,
        letterSpacing = 0.sp, fontFamily = FamiliaInterfaz,
    ),
    labelSmall = TextStyle(
        fontWeight = PesoLeyenda, fontSize = 11.sp, lineHeight = 14.sp,
        letterSpacing = 0.2.sp, fontFamily = FamiliaInterfaz,
    ),
)

// Instancia de la fuente variable Archivo con el peso (wght) y el ancho (wdth) dados.
@OptIn(ExperimentalTextApi::class)
private fun archivo(peso: FontWeight, ancho: Float = ANCHO_NORMAL): Font =
    Font(
        R.font.archivo,
        peso,
        variationSettings = FontVariation.Settings(
            FontVariation.weight(peso.weight),
            FontVariation.width(ancho),
        ),
    )
