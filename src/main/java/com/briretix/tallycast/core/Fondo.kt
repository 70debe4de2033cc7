package com.briretix.tallycast.core

/** The background of a scene. */
sealed interface Fondo {
    /** The teams background. */
    data object Equipos : Fondo

    /** A flat color, ARGB. */
    data class Color(val argb: Int) : Fondo

    /** A photo, by its file. */
    data class Foto(val archivo: String) : Fondo
}
