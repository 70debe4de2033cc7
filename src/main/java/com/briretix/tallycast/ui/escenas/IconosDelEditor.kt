/*
 * Builds the editor's icons once, as top-level ImageVector values drawn in a shared 24 by 24
 * viewport and shown at 18, 22 or 24 dp. Each icon passes SVG path strings through addPathNodes;
 * outlines are black strokes and dots are black fills. Icons with several paths add them in a loop
 * inside run.
 */
package com.briretix.tallycast.ui.escenas

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Trazos propios del editor, dibujados sobre un lienzo de 24×24.
 */

private const val LIENZO = 24f

/**
 * A tick drawn as one polyline from (4.5, 12.5) down to (9.5, 17.5) and up to (19.5, 7), at the
 * heavier 2.6 width.
 */
val IconoDeListoDelEditor: ImageVector = ImageVector.Builder(
    name = "Listo", defaultWidth = 22.dp, defaultHeight = 22.dp, viewportWidth = LIENZO, viewportHeight = LIENZO,
).addPath(
    pathData = addPathNodes("M4.5 12.5 9.5 17.5 19.5 7"), stroke = SolidColor(Color.Black),
    strokeLineWidth = 2.6f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
).build()

/**
 * Four 7.5-unit squares with 1-unit rounded corners, set in a two by two grid with a 3-unit gap.
 */
val IconoDeDisenosDelEditor: ImageVector = ImageVector.Builder(
    name = "Diseños", defaultWidth = 18.dp, defaultHeight = 18.dp, viewportWidth = LIENZO, viewportHeight = LIENZO,
).run {
    listOf(
        "M4 3H9.5A1 1 0 0 1 10.5 4V9.5A1 1 0 0 1 9.5 10.5H4A1 1 0 0 1 3 9.5V4A1 1 0 0 1 4 3Z",
        "M14.5 3H20A1 1 0 0 1 21 4V9.5A1 1 0 0 1 20 10.5H14.5A1 1 0 0 1 13.5 9.5V4A1 1 0 0 1 14.5 3Z",
        "M4 13.5H9.5A1 1 0 0 1 10.5 14.5V20A1 1 0 0 1 9.5 21H4A1 1 0 0 1 3 20V14.5A1 1 0 0 1 4 13.5Z",
        "M14.5 13.5H20A1 1 0 0 1 21 14.5V20A1 1 0 0 1 20 21H14.5A1 1 0 0 1 13.5 20V14.5A1 1 0 0 1 14.5 13.5Z",
    ).forEach {
        addPath(pathData = addPathNodes(it), stroke = SolidColor(Color.Black), strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Round)
    }
    // run must return the builder itself, because forEach yields Unit and build is called on the
    // builder.
    this
}.build()

/** Marcador: un rectángulo dividido en tres casillas. */
val IconoDeMarcadorDelEditor: ImageVector = ImageVector.Builder(
    "Marcador", 24.dp, 24.dp, viewportWidth = LIENZO, viewportHeight = LIENZO,
).run {
    listOf(
        "M3.5 8H20.5A1.5 1.5 0 0 1 22 9.5V14.5A1.5 1.5 0 0 1 20.5 16H3.5A1.5 1.5 0 0 1 2 14.5V9.5A1.5 1.5 0 0 1 3.5 8Z",
        "M9.5 8v8",
        "M14.5 8v8",
    ).forEach {
        // The frame runs from x 2 to 22, so the bars at x 9.5 and 14.5 split it into cells 7.5, 5
        // and 7.5 wide.
        addPath(addPathNodes(it), stroke = SolidColor(Color.Black), strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Round)
    }
    this
}.build()

/**
 * A bar across y 6 from x 5 to 19, a stem down x 12 to y 19, and a short base from x 9 to 15.
 */
val IconoDeTextoDelEditor: ImageVector = ImageVector.Builder(
    name = "Texto", defaultWidth = 24.dp, defaultHeight = 24.dp,
    viewportWidth = LIENZO, viewportHeight = LIENZO,
).addPath(
    pathData = addPathNodes("M5 6h14M12 6v13M9 19h6"), stroke = SolidColor(Color.Black),
    strokeLineWidth = 2f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Miter,
).build()

val IconoDeCarruselDelEditor: ImageVector = ImageVector.Builder(
    name = "Carrusel", defaultWidth = 24.dp, defaultHeight = 24.dp,
    viewportWidth = LIENZO, viewportHeight = LIENZO,
).run {
    // The slide spans x 6 to 18 and y 4 to 16; the M commands after z start side bars at x 2.5 and
    // 21.5 as separate subpaths.
    addPath(
        pathData = addPathNodes(
            "M7.5 4h9a1.5 1.5 0 0 1 1.5 1.5v9a1.5 1.5 0 0 1-1.5 1.5h-9A1.5 1.5 0 0 1 6 14.5v-9A1.5 1.5 0 0 1 7.5 4zM2.5 7v6M21.5 7v6",
        ),
        stroke = SolidColor(Color.Black), strokeLineWidth = 2f,
        strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
    )
    // Each dot is a radius-1.2 circle at y 20 made of two half arcs, since one arc ending where it
    // starts draws nothing; cx 9 starts it near x 7.8.
    listOf(9f, 12f, 15f).forEach { cx ->
        addPath(
            pathData = addPathNodes("M${cx - 1.2f} 20a1.2 1.2 0 1 0 2.4 0a1.2 1.2 0 1 0 -2.4 0"),
            fill = SolidColor(Color.Black),
        )
    }
    this
}.build()

/**
 * A frame with 2-unit corners over an open zigzag across its lower half.
 */
val IconoDeFondoDelEditor: ImageVector = ImageVector.Builder(
    name = "Fondo", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = LIENZO, viewportHeight = LIENZO,
).run {
    listOf(
        "M5 3h14a2 2 0 0 1 2 2v14a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2z",
        "M3 15.5 8 11l5 5 3-3 5 4.5",
    ).forEach {
        addPath(addPathNodes(it), stroke = SolidColor(Color.Black), strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Round)
    }
    this
}.build()

/**
 * A lens outline through (2, 12) and (22, 12) around a radius-3 circle at the centre.
 */
val IconoDeOjoDelEditor: ImageVector = ImageVector.Builder(
    name = "Ojo", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = LIENZO, viewportHeight = LIENZO,
).run {
    listOf(
        "M2 12s3.6-7 10-7 10 7 10 7-3.6 7-10 7S2 12 2 12z",
        "M9 12a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
    ).forEach {
        addPath(addPathNodes(it), stroke = SolidColor(Color.Black), strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Round)
    }
    this
}.build()

/**
 * The lens outline breaks where the diagonal from (3, 3) to (21, 21) crosses it; round caps finish
 * those open ends.
 */
val IconoDeOjoApagadoDelEditor: ImageVector = ImageVector.Builder(
    name = "Ojo apagado", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = LIENZO, viewportHeight = LIENZO,
).run {
    listOf(
        "M10.6 5.1A10 10 0 0 1 12 5c6.4 0 10 7 10 7a17 17 0 0 1-2.6 3.4M6.5 6.6C3.7 8.4 2 12 2 12s3.6 7 10 7a9.6 9.6 0 0 0 5.4-1.6",
        "M3 3l18 18",
    ).forEach {
        addPath(addPathNodes(it), stroke = SolidColor(Color.Black), strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
    }
    this
}.build()

val IconoDeOpcionesDelEditor: ImageVector = ImageVector.Builder(
    name = "Más opciones", defaultWidth = 22.dp, defaultHeight = 22.dp,
    viewportWidth = LIENZO, viewportHeight = LIENZO,
).run {
    // Three radius-1.9 dots centred on x 12; cy 12f is written into the path as 12.0, still a
    // valid number.
    listOf(5.5f, 12f, 18.5f).forEach { cy ->
        addPath(addPathNodes("M10.1 ${cy}a1.9 1.9 0 1 0 3.8 0a1.9 1.9 0 1 0 -3.8 0"), fill = SolidColor(Color.Black))
    }
    this
}.build()

/**
 * A stem from y 19 to 5 with a chevron meeting at its top; the next icon mirrors it downward.
 */
val IconoAlFrenteDelEditor = ImageVector.Builder(
    name = "Al frente", defaultWidth = 18.dp, defaultHeight = 18.dp, viewportWidth = LIENZO, viewportHeight = LIENZO,
).addPath(
    pathData = addPathNodes("M12 19V5M6 11l6-6 6 6"), stroke = SolidColor(Color.Black),
    strokeLineWidth = 2.2f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
).build()

val IconoAtrasDelEditor = ImageVector.Builder(
    name = "Atrás", defaultWidth = 18.dp, defaultHeight = 18.dp, viewportWidth = LIENZO, viewportHeight = LIENZO,
).addPath(
    pathData = addPathNodes("M12 5v14M6 13l6 6 6-6"), stroke = SolidColor(Color.Black),
    strokeLineWidth = 2.2f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
).build()
