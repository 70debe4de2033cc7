@file:JvmName("TransicionDeEscenaKt")

package com.briretix.tallycast.ui

import androidx.compose.animation.core.Easing

import com.briretix.tallycast.ui.theme.Movimiento
import com.briretix.tallycast.ui.theme.Movimiento.TipoDeTransicion

/** Cómo se componen los cuadros de este tipo de transición. */
fun Movimiento.TipoDeTransicion.composicion(): ComposicionDeTransicion = when (this) {
    // With no else branch, a new TipoDeTransicion will not compile until it gets a composition
    // here and a curve below.
    TipoDeTransicion.DESLIZAMIENTO -> ComposicionDelDeslizamiento
}

/** La curva con la que avanza este tipo de transición. */
fun TipoDeTransicion.curva(): Easing = when (this) {
    TipoDeTransicion.DESLIZAMIENTO -> Movimiento.transicionDeEscenaCurva
}
