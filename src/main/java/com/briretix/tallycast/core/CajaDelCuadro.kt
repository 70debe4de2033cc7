package com.briretix.tallycast.core

/** Tamaño del cuadro. */
data class CajaDelCuadro(val ancho: Int, val alto: Int)

/**
 * La caja más grande con la proporción de [orientacion] que cabe centrada en un área de
 * [anchoDelArea] × [altoDelArea] píxeles; null mientras el área no tenga tamaño.
 */
fun cajaDelCuadro(anchoDelArea: Int, altoDelArea: Int, orientacion: Orientacion): CajaDelCuadro? {
    if (anchoDelArea <= 0 || altoDelArea <= 0) return null
    // When the area is narrower than the frame's ratio, the width limits the box; else the height.
    return if (anchoDelArea.toLong() * orientacion.alto <= altoDelArea.toLong() * orientacion.ancho) {
        CajaDelCuadro(anchoDelArea, (anchoDelArea.toLong() * orientacion.alto / orientacion.ancho).toInt().coerceAtLeast(1))
    } else {
        CajaDelCuadro((altoDelArea.toLong() * orientacion.ancho / orientacion.alto).toInt().coerceAtLeast(1), altoDelArea)
    }
}
