package com.briretix.tallycast.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * La forma y los colores de la etiqueta «Al aire», en fracciones del cuadro y de la letra.
 */
object BadgeAlAire {

    /** El alto que ocupa la etiqueta, en fracciones del cuadro. */
    const val fraccionDelAlto = 0.07f

    /** Cuánto del alto de la etiqueta es aire entre su letra y su borde. */
    const val fraccionDelAire = 0.24f
    const val factorDelAltoDeLinea = 1.2f

    /** El tamaño de la letra y su separación. */
    const val fraccionDeLaLetra = 0.44f
    const val separacionDeLaLetra = 0.2f

    /** El tamaño del icono frente al de la letra. */
    const val fraccionDelIcono = 0.52f

    const val fraccionDelRelleno = 0.42f

    /**
     * Both colors come from the dark Livestudio scheme rather than MaterialTheme, so the badge
     * looks the same under light and dark themes.
     */
    val fondo: Color get() = EsquemaLivestudio.background

    /** =onSurface (#f2f4f7) del esquema Livestudio. */
    val tinta: Color get() = EsquemaLivestudio.onSurface
}
