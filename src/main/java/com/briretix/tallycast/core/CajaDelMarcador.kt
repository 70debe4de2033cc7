package com.briretix.tallycast.core

/** Dónde y de qué tamaño dibujar el marcador dentro del cuadro. */
data class CajaDelMarcador(
    /** Tamaño del texto. */
    val tamanoDeLetra: Float,
    val x: Float,
    val y: Float,
    val ancho: Float,
    val alto: Float,
)
