@file:JvmName("ElementoDeLaCapaKt")

package com.briretix.tallycast.core

/**
 * Si la caja del elemento conserva su proporción al redimensionarla.
 */
val ElementoDeLaCapa.tieneProporcionFija: Boolean
    get() = when (this) {
        is Marcador -> true
        is Carrusel -> false
        is Texto -> false
        is Imagen -> false
        is Equipos -> true
    }
