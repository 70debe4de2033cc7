package com.briretix.tallycast.ui.estudio

import androidx.compose.runtime.DisposableEffectResult

/**
 * Al desecharse el efecto de la previa, suelta su reproductor.
 */
internal class SoltarDelReproductor(private val reproductor: ReproductorDeLaPrevia) :
    DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        reproductor.soltar()
    }
}
