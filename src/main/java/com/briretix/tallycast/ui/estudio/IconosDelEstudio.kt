package com.briretix.tallycast.ui.estudio

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Lienzo de 24 unidades de los iconos del estudio. */
private const val LIENZO = 24f

/**
 * Escena: tres planos apilados en vista isométrica, con trazo de 2 unidades
 * y puntas y uniones redondeadas.
 */
val IconoDeEscena: ImageVector = trazo(
    "Escena",
    "M12 3 L2 8 L12 13 L22 8 Z",
    "M2 12 L12 17 L22 12",
    "M2 16 L12 21 L22 16",
)

/** Lupa con + adentro (trazo fino). */
val IconoDeZoom: ImageVector = trazo(
    "Zoom",
    "M4 10.5a6.5 6.5 0 1 0 13 0a6.5 6.5 0 1 0 -13 0",
    "M15.6 15.6L21 21",
    "M10.5 7.5V13.5",
    "M7.5 10.5H13.5",
)

/** Flecha circular (repetición): un arco de círculo con una punta de flecha. */
val IconoDeRepeticion: ImageVector = ImageVector.Builder(
    name = "Repeticion",
    defaultWidth = Dp(LIENZO),
    defaultHeight = Dp(LIENZO),
    viewportWidth = LIENZO,
    viewportHeight = LIENZO,
).addPath(
    pathData = addPathNodes("M3 12a9 9 0 1 0 3-6.7M3 4v5h5"),
    stroke = SolidColor(Color.Black),
    strokeLineWidth = 2.2f,
    strokeLineCap = StrokeCap.Round,
    strokeLineJoin = StrokeJoin.Round,
).build()

// Signo más sobre un lienzo propio de 12 unidades, con un trazo más grueso
// que el de la grilla.
val IconoDeSumaDelEstudio: ImageVector = ImageVector.Builder(
    name = "Suma",
    defaultWidth = 12.dp,
    defaultHeight = 12.dp,
    viewportWidth = 12f,
    viewportHeight = 12f,
).addPath(
    pathData = addPathNodes("M6 1v10M1 6h10"),
    stroke = SolidColor(Color.Black),
    strokeLineWidth = 2.2f,
    strokeLineCap = StrokeCap.Round,
).build()

/** Guion de un solo trazo, con puntas redondeadas. */
val IconoDeMenos: ImageVector = ImageVector.Builder(
    name = "Menos",
    defaultWidth = Dp(LIENZO),
    defaultHeight = Dp(LIENZO),
    viewportWidth = LIENZO,
    viewportHeight = LIENZO,
).addPath(
    pathData = addPathNodes("M4 12H20"),
    stroke = SolidColor(Color.Black),
    strokeLineWidth = 2.2f,
    strokeLineCap = StrokeCap.Round,
).build()

/** Triángulo de reproducir (relleno). */
val IconoDeCorrer: ImageVector = ImageVector.Builder(
    name = "Correr",
    defaultWidth = Dp(18f),
    defaultHeight = Dp(18f),
    viewportWidth = LIENZO,
    viewportHeight = LIENZO,
).addPath(
    pathData = addPathNodes("M8 5v14l11-7z"),
    fill = SolidColor(Color.Black),
).build()

/** Dos barras de pausa (rellenas). */
val IconoDePausa: ImageVector = ImageVector.Builder(
    name = "Pausa",
    defaultWidth = Dp(18f),
    defaultHeight = Dp(18f),
    viewportWidth = LIENZO,
    viewportHeight = LIENZO,
).addPath(
    pathData = addPathNodes("M7 5H9A1 1 0 0 1 10 6V18A1 1 0 0 1 9 19H7A1 1 0 0 1 6 18V6A1 1 0 0 1 7 5Z"),
    fill = SolidColor(Color.Black),
).addPath(
    pathData = addPathNodes("M15 5H17A1 1 0 0 1 18 6V18A1 1 0 0 1 17 19H15A1 1 0 0 1 14 18V6A1 1 0 0 1 15 5Z"),
    fill = SolidColor(Color.Black),
).build()

/**
 * Arma un icono de trazos con las convenciones de la familia: una grilla de
 * 24 unidades, trazo de 2 unidades y tapas y uniones redondeadas.
 */
private fun trazo(nombre: String, vararg caminos: String): ImageVector {
    // Viewport and default size are both 24, so one path unit draws as one dp at the default size.
    // Drawn at 48 dp, the 2-unit stroke scales to 4 dp.
    val builder = ImageVector.Builder(
        name = nombre,
        defaultWidth = Dp(LIENZO),
        defaultHeight = Dp(LIENZO),
        viewportWidth = LIENZO,
        viewportHeight = LIENZO,
    )
    // Each string is parsed as SVG path data and added as its own stroked path, in argument order,
    // so later paths paint over earlier ones. Passing no strings yields an empty icon.
    caminos.forEach { datos ->
        builder.addPath(
            pathData = addPathNodes(datos),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
    // This is called only from the top-level vals in this file, which are initialized once, so
    // each icon is a single shared instance rather than rebuilt on every use.
    return builder.build()
}
