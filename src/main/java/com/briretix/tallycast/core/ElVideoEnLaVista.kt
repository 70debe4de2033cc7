package com.briretix.tallycast.core

import kotlin.math.roundToInt

/**
 * En qué rectángulo de la vista cae el video del cuadro: escalado para entrar
 * completo en la previa y centrado. Sin medidas válidas, la vista entera.
 */
fun elVideoEnLaVista(
    anchoVista: Int,
    altoVista: Int,
    anchoPrevia: Int,
    altoPrevia: Int,
    anchoCuadro: Int,
    altoCuadro: Int,
): RectanguloEnLaVista {
    // A floor of 1 keeps the coerceIn ranges below from being empty when the view has zero size.
    val vista = RectanguloEnLaVista(0, 0, anchoVista.coerceAtLeast(1), altoVista.coerceAtLeast(1))
    if (anchoPrevia <= 0 || altoPrevia <= 0 || anchoCuadro <= 0 || altoCuadro <= 0) return vista

    val relacionCuadro = anchoCuadro.toFloat() / altoCuadro
    val relacionPrevia = anchoPrevia.toFloat() / altoPrevia
    // El cuadro ajustado dentro de la previa, sin recortar.
    val (anchoEnPrevia, altoEnPrevia) = if (relacionCuadro > relacionPrevia) {
        anchoPrevia to anchoPrevia * altoCuadro / anchoCuadro
    } else {
        anchoCuadro * altoPrevia / altoCuadro to altoPrevia
    }
    // This rescales from preview pixels to view pixels and keeps the size between 1 and the view
    // size.
    val ancho = (anchoEnPrevia.toFloat() * vista.ancho / anchoPrevia)
        .roundToInt().coerceIn(1, vista.ancho)
    val alto = (altoEnPrevia.toFloat() * vista.alto / altoPrevia)
        .roundToInt().coerceIn(1, vista.alto)
    return RectanguloEnLaVista(
        x = (vista.ancho - ancho) / 2,
        y = (vista.alto - alto) / 2,
        ancho = ancho,
        alto = alto,
    )
}

/**
 * La caja de los overlays dentro del área: el video ubicado en la caja del
 * cuadro, con la caja centrada en el área.
 */
fun cajaDeLosOverlays(
    anchoDelArea: Int,
    altoDelArea: Int,
    caja: CajaDelCuadro,
    anchoPrevia: Int,
    altoPrevia: Int,
    anchoCuadro: Int,
    altoCuadro: Int,
): RectanguloEnLaVista {
    // The video offset is relative to the box, so it is added to the offset that centers the box
    // in the area.
    val video = elVideoEnLaVista(caja.ancho, caja.alto, anchoPrevia, altoPrevia, anchoCuadro, altoCuadro)
    return RectanguloEnLaVista(
        x = (anchoDelArea - caja.ancho) / 2 + video.x,
        y = (altoDelArea - caja.alto) / 2 + video.y,
        ancho = video.ancho,
        alto = video.alto,
    )
}
