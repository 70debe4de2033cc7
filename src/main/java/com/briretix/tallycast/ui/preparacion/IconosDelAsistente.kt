/*
 * Defines three stroke-only icons as top-level values, each built once by passing an SVG-style
 * path string to iconoDeTrazo. The helper parses the path into nodes and draws it in a 24-unit
 * viewport with a black, round, 2-wide stroke and no fill.
 */
package com.briretix.tallycast.ui.preparacion

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/** Un servidor: dos bloques apilados. */
val IconoDeServidor: ImageVector =
    iconoDeTrazo(
        nombre = "servidor",
        trazo =
            "M5 4h14a2 2 0 012 2v2a2 2 0 01-2 2H5a2 2 0 01-2-2V6a2 2 0 012-2zM5 14h14" +
                "a2 2 0 012 2v2a2 2 0 01-2 2H5a2 2 0 01-2-2v-2a2 2 0 012-2zM7 7h.01M7 17h.01",
    )

/** Un diskette de guardado. */
val IconoDeGuardado: ImageVector =
    iconoDeTrazo(
        nombre = "guardado",
        trazo = "M5 3h11l5 5v11a2 2 0 01-2 2H5a2 2 0 01-2-2V5a2 2 0 012-2zM8 3v5h7V3M7 21v-7h10v7",
    )

/** Dos flechas opuestas, para intercambiar. */
val IconoDeIntercambio: ImageVector =
    iconoDeTrazo(
        nombre = "intercambio",
        trazo = "M7 4 3 8l4 4M3 8h14M17 20l4-4-4-4M21 16H7",
    )

/**
 * Fabrica un `ImageVector` de 24×24 con un solo camino de trazo negro,
 * redondeado y de 2 de ancho.
 */
private fun iconoDeTrazo(
    nombre: String,
    trazo: String,
): ImageVector {
    // The viewport is also 24, so at the default size one path unit equals one dp.
    val base = 24.dp
    // With no fill, only the stroke shows, so the fill type has no visible effect. Round caps turn
    // tiny segments like "h.01" into round dots about 2 units wide.
    return ImageVector
        .Builder(
            name = nombre,
            defaultWidth = base,
            defaultHeight = base,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).addPath(
            pathData = PathParser().parsePathString(trazo).toNodes(),
            pathFillType = PathFillType.NonZero,
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        ).build()
}
