package com.briretix.tallycast.ui

/**
 * Una imagen del carrusel ya colocada en su caja: su [nombre] y el rectángulo, en píxeles desde la
 * esquina de la caja, donde se dibuja (puede salirse de la caja mientras corre el slide).
 */
data class ImagenColocada(
    val nombre: String,
    val x: Float,
    val y: Float,
    val ancho: Float,
    val alto: Float,
)
