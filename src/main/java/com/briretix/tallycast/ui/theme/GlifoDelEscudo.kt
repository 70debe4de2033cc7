package com.briretix.tallycast.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * El glifo del escudo: la silueta que se dibuja en Compose con
 * [dibujarElGlifoDelEscudo]. [TRAZADO] es su trazado sobre un lienzo de
 * [LIENZO] unidades.
 */
object GlifoDelEscudo {
    /** El trazado completo en el plano de 24. */
    const val TRAZADO: String = "M12 3l7 3v6c0 4.5-3 7.5-7 9-4-1.5-7-4.5-7-9V6z"
    /** Grosor del trazo en el plano de 24. */
    const val TRAZO: Float = 2f
    /** El lado del plano en que se mide el trazado. */
    const val LIENZO: Float = 24f

    /** Tinta por defecto del glifo. */
    val tinta: Color = Color(0xFF363A40)
}
