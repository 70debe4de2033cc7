package com.briretix.tallycast.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colores de acento de TallyCast. Son fijos y no cambian con el tema.
 */
object Acento {
    /** Rojo de marca: la etiqueta de la app. */
    val marca = Color(0xFFD7141A)

    /** Amarillo: el tally de repetición. */
    val repeticion = Color(0xFFF5C400)

    /** Ambar: el mosaico de Guia. */
    val guia = Color(0xFFF2C230)

    /** Rojo: al aire. */
    val alAire = Color(0xFFE0323B)

    /** Redes sociales: Facebook. */
    val facebook = Color(0xFF0866FF)

    /** Redes sociales: YouTube, el rojo de la marca, sin alterar. */
    val youtube = Color(0xFFFF0000)
}
