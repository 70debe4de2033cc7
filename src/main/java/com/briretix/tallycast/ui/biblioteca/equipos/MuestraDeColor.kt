package com.briretix.tallycast.ui.biblioteca.equipos

/**
 * Una muestra de la paleta: su [argb] y su [nombre].
 */
internal data class MuestraDeColor(
    val argb: Int,
    val nombre: Int,
)
