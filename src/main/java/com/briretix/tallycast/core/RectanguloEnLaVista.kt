package com.briretix.tallycast.core

/** Un rectángulo en píxeles enteros: posición (x, y) y tamaño. */
data class RectanguloEnLaVista(val x: Int, val y: Int, val ancho: Int, val alto: Int)
