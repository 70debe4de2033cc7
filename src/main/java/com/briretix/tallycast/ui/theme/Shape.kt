/*
 * Defines the small corner radii of the interface and maps them onto the five Material 3 shape
 * slots in rising order, plus a separate pill shape.
 */
package com.briretix.tallycast.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

// Interfaz técnica, radios chicos.
internal val RadioMinimo = 1.dp
internal val RadioChico = 4.dp
internal val RadioMedio = 5.dp
internal val RadioGrande = 8.dp
internal val RadioMuyGrande = 12.dp

/**
 * Each slot takes the radius of matching rank, so extraSmall gets 1 dp and extraLarge 12 dp.
 */
val FormasLivestudio = Shapes(
    extraSmall = RoundedCornerShape(RadioMinimo),
    small = RoundedCornerShape(RadioChico),
    medium = RoundedCornerShape(RadioMedio),
    large = RoundedCornerShape(RadioGrande),
    extraLarge = RoundedCornerShape(RadioMuyGrande),
)

/** Forma de píldora: esquinas redondeadas al 50 %. */
val FormaRedonda: Shape
    get() = RoundedCornerShape(percent = 50)
