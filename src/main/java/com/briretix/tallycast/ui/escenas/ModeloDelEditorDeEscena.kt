package com.briretix.tallycast.ui.escenas

import com.briretix.tallycast.core.Carrusel
import com.briretix.tallycast.core.ElementoDeLaCapa
import com.briretix.tallycast.core.Equipos
import com.briretix.tallycast.core.Imagen
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.Texto

/** Deja el elemento con la opacidad dada (de 0 a 1) sin tocar nada más. */
internal fun ElementoDeLaCapa.conLaOpacidad(opacidad: Float): ElementoDeLaCapa {
    // Values are clamped, so 1.5 becomes 1 and −0.2 becomes 0.
    val opacidad = opacidad.coerceIn(0f, 1f)
    // This `when` has no `else`, so every kind of element must have its own branch here.
    return when (this) {
        is Carrusel -> copy(opacidad = opacidad)
        is Marcador -> copy(opacidad = opacidad)
        is Texto -> copy(opacidad = opacidad)
        is Imagen -> copy(opacidad = opacidad)
        is Equipos -> copy(opacidad = opacidad)
    }
}

/** Deja el elemento visible o invisible sin tocar nada más. */
internal fun ElementoDeLaCapa.conVisibilidad(visible: Boolean): ElementoDeLaCapa =
    when (this) {
        is Carrusel -> copy(visible = visible)
        is Marcador -> copy(visible = visible)
        is Texto -> copy(visible = visible)
        is Imagen -> copy(visible = visible)
        is Equipos -> copy(visible = visible)
    }
