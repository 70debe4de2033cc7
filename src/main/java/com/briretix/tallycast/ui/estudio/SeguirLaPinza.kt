package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

import com.briretix.tallycast.core.AumentosDeZoom
import com.briretix.tallycast.core.ZoomDelEquipo

private fun Iterable<PointerInputChange>.alguienSigueAbajo(): Boolean = any { it.pressed }

/**
 * Sigue una pinza y pide el zoom resultante, acotado al rango del equipo. Solo pide cuando el
 * ratio se movió lo suficiente; al soltar todos los dedos pide el último ratio si quedó sin pedir.
 */
internal suspend fun AwaitPointerEventScope.seguirLaPinza(
    ultimoZoom: State<ZoomDelEquipo>,
    pedirZoom: State<(Float) -> Unit>,
) {
    awaitFirstDown(requireUnconsumed = false)
    // The range is read once per gesture; later zoom updates don't change this pinch.
    val rango = ultimoZoom.value
    // A non-finite or zero zoom would turn the bounds below into NaN or infinity, so it falls back
    // to 1.
    val base = rango.actual.takeIf { it.isFinite() && it > 0f } ?: 1f
    val minimo = rango.minimo
    val maximo = rango.maximo
    // Keeping piso <= 1 <= tope leaves factor 1 in range. Example: min 1, max 10, base 2 gives 0.5
    // and 5.
    val piso = minOf(minimo / base, 1f)
    val tope = maxOf(maximo / base, 1f)
    var factor = 1f
    var ultimoPedido = base
    while (true) {
        val evento = awaitPointerEvent()
        val cambios = evento.changes
        if (cambios.alguienSigueAbajo()) {
            // Solo cuenta como pinza si hay al menos dos dedos apoyados.
            val zoom = evento.calculateZoom()
            val alMenosDosTocando = cambios.count { it.pressed } >= 2
            if (alMenosDosTocando && zoom.isFinite() && zoom > 0f && zoom != 1f) {
                factor = (factor * zoom).coerceIn(piso, tope)
                val ratio = AumentosDeZoom.ratioDeLaPinza(base * factor, minimo, maximo)
                if (seMovioLoSuficiente(ratio, ultimoPedido)) {
                    ultimoPedido = ratio
                    pedirZoom.value(ratio)
                }
                // Only handled pinch events are consumed, so one-finger gestures reach other
                // handlers.
                cambios.forEach { it.consume() }
            }
        } else {
            val finalmente = AumentosDeZoom.ratioDeLaPinza(base * factor, minimo, maximo)
            // On release, the last ratio is sent only if it differs from the last request.
            if (finalmente != ultimoPedido) pedirZoom.value(finalmente)
            return
        }
    }
}
