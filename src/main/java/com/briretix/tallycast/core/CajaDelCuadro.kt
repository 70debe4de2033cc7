package com.briretix.tallycast.core

/** Tamaño del cuadro. */
data class CajaDelCuadro(val ancho: Int, val alto: Int)
