package com.briretix.tallycast.ui.theme

import androidx.compose.animation.core.Easing
import androidx.compose.ui.unit.Dp

/**
 * La aparición de un panel que se abre: su desplazamiento, sus rampas y sus duraciones.
 */
object Aparicion {

    /** El desplazamiento de la entrada. */
    val desplazamiento: Dp = Espacio.sm

    /** La rampa con la que un panel entra… */
    val entra: Easing = Movimiento.desacelerar

    /** …y con la que sale. */
    val sale: Easing = Movimiento.acelerar

    /** Y la duración de cada tramo. */
    const val entradaMs = 200
    /**
     * Exit is quicker than entry: 150 ms against 200.
     */
    const val salidaMs = 150
}
