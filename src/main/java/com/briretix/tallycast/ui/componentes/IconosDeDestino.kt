package com.briretix.tallycast.ui.componentes

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Gráficos vectoriales personalizados, dibujados con `ImageVector.Builder` a
 * partir de `paths` SVG. Todos comparten un lienzo de [LIENZO] × [LIENZO]
 * unidades; el tamaño en dp y el grosor de trazo varían según el icono.
 */

/** Lienzo (viewport) común de los iconos personalizados: rejilla de 24 unidades. */
private const val LIENZO = 24f

/** Construye un gráfico de solo trazo a partir de uno o más `paths` SVG `d=`. */
private fun trazo(nombre: String, vararg caminos: String): ImageVector =
    trazoCon(nombre, 24.dp, 24.dp, 2f, StrokeCap.Round, StrokeJoin.Round, caminos.toList())

/** Igual que [trazo] pero con tamaño, grosor y remates/uniones configurables. */
private fun trazoCon(
    nombre: String,
    ancho: Dp,
    alto: Dp,
    grosor: Float,
    cap: StrokeCap,
    join: StrokeJoin,
    caminos: List<String>,
): ImageVector = ImageVector.Builder(
    name = nombre,
    defaultWidth = ancho,
    defaultHeight = alto,
    viewportWidth = LIENZO,
    viewportHeight = LIENZO,
).apply {
    // Each string in caminos becomes a separate path. They are drawn in list order, so later ones
    // paint over earlier ones, and all share one stroke width, cap and join. An empty list builds
    // a vector with no paths, which draws nothing. Coordinates are in the LIENZO grid, so 24 units
    // always span the whole default size. At 16 dp one unit is 16/24 ≈ 0.67 dp, so a grosor of 2.4
    // draws about 1.6 dp wide. At 22 dp a grosor of 2.2 gives about 2.0 dp.
    for (s in caminos) {
        // This path is stroked only. Fill keeps the builder's default of none, so closed subpaths
        // such as the shield in IconoDeEquipos stay outlines. Several subpaths inside one string
        // (several M commands) end up in the same path with the same paint. Because the icons are
        // top-level vals, each vector is built once, when this file's class is first loaded, and
        // is then shared by every use.
        addPath(
            pathData = addPathNodes(s),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = grosor,
            strokeLineCap = cap,
            strokeLineJoin = join,
        )
    }
}.build()

/**
 * Inicio — gráfico de señal/antena: un punto central con arcos a cada lado.
 */
val IconoDeInicio: ImageVector = ImageVector.Builder(
    name = "Inicio",
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = LIENZO,
    viewportHeight = LIENZO,
).apply {
    // punto central
    addPath(
        pathData = addPathNodes("M9.8 12a2.2 2.2 0 1 0 4.4 0a2.2 2.2 0 1 0 -4.4 0"),
        fill = SolidColor(Color.Black),
    )
    // señal: arcos interiores y exteriores, en trazos
    addPath(
        pathData = addPathNodes("M8 8a5.5 5.5 0 0 0 0 8M16 8a5.5 5.5 0 0 1 0 8M5 5a9.5 9.5 0 0 0 0 14M19 5a9.5 9.5 0 0 1 0 14"),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 2f,
        strokeLineCap = StrokeCap.Round,
    )
}.build()

/** Equipos — escudo. */
val IconoDeEquipos: ImageVector = trazoCon(
    "Equipos",
    24.dp,
    24.dp,
    2f,
    StrokeCap.Butt,
    StrokeJoin.Round,
    listOf("M12 2.5 20 5.5v6c0 5-3.4 8.7-8 10.5-4.6-1.8-8-5.5-8-10.5v-6z"),
)

/** Escenas — capas apiladas: tres losas. */
val IconoDeEscenas: ImageVector = trazo(
    "Escenas",
    "M12 3 2 8l10 5 10-5-10-5zM2 12l10 5 10-5M2 16l10 5 10-5",
)

/**
 * Ver con otros equipos — dos escudos superpuestos.
 */
val IconoDeVerConOtrosEquipos: ImageVector = trazoCon(
    nombre = "Ver con otros equipos",
    ancho = 24.dp,
    alto = 24.dp,
    grosor = 2f,
    cap = StrokeCap.Butt,
    join = StrokeJoin.Round,
    caminos = listOf(
        "M8 2.5 13 4.3v3.6c0 3-2 5.2-5 6.3-3-1.1-5-3.3-5-6.3V4.3zM16 9.8l5 1.8v3.6c0 3-2 5.2-5 6.3-3-1.1-5-3.3-5-6.3",
    ),
)

/**
 * Volver — flecha izquierda (22 dp, grosor 2.2).
 */
val IconoDeVolver: ImageVector = trazoCon("Volver", 22.dp, 22.dp, 2.2f, StrokeCap.Round, StrokeJoin.Round,
    listOf("M19 12H5M11 6l-6 6 6 6"))

/** Chevron apuntando abajo — grosor 2.4, remates y uniones redondos. */
val IconoDeChevronAbajo: ImageVector = trazoCon("Chevron abajo", 16.dp, 16.dp, 2.4f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M6 9L12 15L18 9"))

/** Chevron apuntando a la derecha — grosor 2.4, remates y uniones redondos. */
val IconoDeChevronDerecha: ImageVector = trazoCon("Chevron derecha", 16.dp, 16.dp, 2.4f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M9 6L15 12L9 18"))

/** Chevron apuntando a la izquierda (22 dp, grosor 2.4). */
val IconoDeChevronIzquierda: ImageVector = trazoCon("Chevron izquierda", 22.dp, 22.dp, 2.4f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M15 6L9 12L15 18"))

/** Cerrar — X de 16 dp con grosor 2.4. */
val IconoDeCerrar: ImageVector = trazoCon("Cerrar", 16.dp, 16.dp, 2.4f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M6 6L18 18M18 6L6 18"))

/** Suma pequeña (16 dp, grosor 2.2). */
val IconoDeSuma: ImageVector = trazoCon("Suma", 16.dp, 16.dp, 2.2f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M12 5v14M5 12h14"))

/** Suma más marcada (18 dp, grosor 2.4). */
val IconoDeSumaFuerte: ImageVector = trazoCon("Suma fuerte", 18.dp, 18.dp, 2.4f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M12 5v14M5 12h14"))

/** Tilde (20 dp, grosor 2.6). */
val IconoDeTilde: ImageVector = trazoCon("Tilde", 20.dp, 20.dp, 2.6f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M5 12L10 17L19 7"))

/** Descarga hacia bandeja (20 dp, grosor 2). */
val IconoDeDescarga: ImageVector = trazoCon("Descarga", 20.dp, 20.dp, 2f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M12 3v12M7 10l5 5 5-5M4 20h16"))

/** Lupa — círculo con mango (18 dp, grosor 2). */
val IconoDeLupa: ImageVector = trazoCon("Buscar", 18.dp, 18.dp, 2f,
    StrokeCap.Round, StrokeJoin.Round, listOf("M4 11a7 7 0 1 0 14 0a7 7 0 1 0 -14 0", "M16.5 16.5L21 21"))

/**
 * Imagen — marco + montaña en trazo, con un sol relleno.
 */
val IconoDeImagen: ImageVector = ImageVector.Builder(
    name = "Imagen",
    defaultWidth = 18.dp,
    defaultHeight = 18.dp,
    viewportWidth = LIENZO,
    viewportHeight = LIENZO,
).apply {
    // marco redondeado
    addPath(
        pathData = addPathNodes("M5 5h14a2 2 0 0 1 2 2v10a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2V7a2 2 0 0 1 2-2z"),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 2f,
        strokeLineCap = StrokeCap.Butt,
        strokeLineJoin = StrokeJoin.Round,
    )
    // montaña (dos flancos en una polilínea)
    addPath(
        pathData = addPathNodes("M21 16l-5-5-8 8"),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 2f,
        strokeLineCap = StrokeCap.Butt,
        strokeLineJoin = StrokeJoin.Round,
    )
    // sol
    addPath(
        pathData = addPathNodes("M7.2 10a1.8 1.8 0 1 0 3.6 0a1.8 1.8 0 1 0 -3.6 0"),
        fill = SolidColor(Color.Black),
    )
}.build()
