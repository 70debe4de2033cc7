package com.briretix.tallycast.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * Duraciones (en ms) y curvas de las animaciones.
 */
object Movimiento {
    /**
     * This has a single value, so transicionDeEscenaPorDefecto cannot take any other.
     */
    enum class TipoDeTransicion { DESLIZAMIENTO }

    /** Transición entre escenas por defecto. */
    val transicionDeEscenaPorDefecto: TipoDeTransicion = TipoDeTransicion.DESLIZAMIENTO

    // Escala de duraciones: corta, media y larga.
    const val corta1 = 50
    /**
     * The scale rises in even 50 ms steps. cortaN = 50·N, mediaN = 200 + 50·N and largaN = 400 +
     * 50·N, so larga4 = 600.
     */
    const val corta2 = 100
    const val corta3 = 150
    const val corta4 = 200
    const val media1 = 250
    const val media2 = 300
    const val media3 = 350
    const val media4 = 400
    const val larga1 = 450
    const val larga2 = 500
    const val larga3 = 550
    const val larga4 = 600

    /** Duración de la transición entre escenas. */
    const val transicionDeEscena = 500

    /** Espera que completa la cortina de la escena saliente. */
    const val esperaDeLaCortina = 300

    /** Tiempo del viaje entre saltos del carrusel. */
    const val transicionDelCarrusel = 440

    /**
     * The control points mirror each other around the centre, so this easing speeds up and slows
     * down symmetrically.
     */
    val transicionDeEscenaCurva: Easing = CubicBezierEasing(0.65f, 0.00f, 0.35f, 1.00f)

    /** Curva estándar: rápida al entrar y firme al asentar. */
    val estandar: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    /** Llega y se queda: va a permanecer en escena. */
    val desacelerar: Easing = CubicBezierEasing(0f, 0f, 0.0f, 1f)
    /** Sale acelerando hacia su destino. */
    val acelerar: Easing = CubicBezierEasing(0.3f, 0f, 1f, 1f)
    /** Arranca rápido y se asienta con suavidad. */
    val enfatizada: Easing = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f)
}
