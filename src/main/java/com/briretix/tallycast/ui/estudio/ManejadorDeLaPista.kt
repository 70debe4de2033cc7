package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Qué hace la Pista con un dedo sobre ella.
 *
 * Un toque elige la marca cercana; el arrastre sobre la banda o una de sus manijas la mueve.
 *
 */
internal fun manejadorDeLaPista(
    radioDeLaManijaPx: Float,
    anchoPx: Float,
    radioDeLaMarcaPx: Float,

    estadoVigente: State<EstadoDeLaRepeticion>,
    cambiar: State<(EstadoDeLaRepeticion) -> Unit>,
    arrastrar: State<(Boolean) -> Unit>,
): PointerInputEventHandler = PointerInputEventHandler {
    // El umbral para que un dedo quieto nunca se llame arrastre, por la sensibilidad de esta pantalla.
    val umbral = viewConfiguration.touchSlop
    // Each gesture gets a fresh gestoDeLaPista run, so zone and snapshot never carry over between
    // touches.
    awaitEachGesture(
        gestoDeLaPista(
            umbral, radioDeLaManijaPx, anchoPx, radioDeLaMarcaPx,
            estadoVigente, cambiar, arrastrar,
        ),
    )
}

/** Dónde cae sobre la Pista un instante del Búfer. */
internal fun xDelInstante(anchoPx: Float, ms: Long, actual: EstadoDeLaRepeticion) =
    ZonasDeLaBanda.xDelInstante(ms, actual.largoDelBufferMs, anchoPx)

/** Un toque sin arrastre: elige la marca más cercana a [posicionX], si la hay. */
internal fun tocar(
    radioDeLaMarcaPx: Float,

    estadoVigente: State<EstadoDeLaRepeticion>,
    anchoPx: Float,
    cambiar: State<(EstadoDeLaRepeticion) -> Unit>,
    posicionX: Float,
) {
    // Read once so the filter and the chosen mark come from the same state.
    val actual = estadoVigente.value
    // Sobre el estado vigente, y sólo las marcas que caen dentro de lo disponible.
    val marcas = actual.marcas.filter { it.enMs in actual.disponible }
    val posiciones = marcas.map { xDelInstante(anchoPx, it.enMs, actual) }
    // A null result leaves the state unchanged.
    ZonasDeLaBanda.muescaDe(posicionX, posiciones, radioDeLaMarcaPx)?.let {
        cambiar.value(actual.alElegirUnaMarca(marcas[it].enMs))
    }
}
