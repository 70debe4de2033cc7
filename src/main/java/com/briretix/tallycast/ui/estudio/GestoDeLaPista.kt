package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal fun gestoDeLaPista(
    umbral: Float,
    radioDeLaManijaPx: Float,
    anchoPx: Float,
    radioDeLaMarcaPx: Float,

    estadoVigente: State<EstadoDeLaRepeticion>,
    cambiar: State<(EstadoDeLaRepeticion) -> Unit>,
    arrastrar: State<(Boolean) -> Unit>,
): suspend AwaitPointerEventScope.() -> Unit = {
    val inicio = awaitFirstDown(requireUnconsumed = false)
    var zona: ZonaDeLaBanda? = null
    var repeticion: EstadoDeLaRepeticion? = null
    var arrastrando = false

    try {
        while (true) {
            val evento = awaitPointerEvent()
            // If the first finger no longer appears in the event, the gesture ends; the finally
            // block still clears the drag flag.
            val dedo = evento.changes.firstOrNull { it.id == inicio.id } ?: break
            val recorrido = dedo.position - inicio.position

            // The zone is chosen once, on the first move past the threshold; later moves reuse it.
            if (repeticion == null) {
                if (recorrido.getDistance() <= umbral) {
                    if (!dedo.pressed) { // se levantó sin haberse movido: fue un toque
                        tocar(
                            radioDeLaMarcaPx = radioDeLaMarcaPx,
                            estadoVigente = estadoVigente,
                            anchoPx = anchoPx,
                            cambiar = cambiar,
                            posicionX = inicio.position.x,
                        )
                        dedo.consume()
                        break
                    }
                    continue // aún no se movió lo bastante como para decidir qué arrastrar
                }
                val actual = estadoVigente.value
                // Ordering the edges with min and max keeps the band well formed even when
                // inicioMs is after finMs.
                val zonaElegida = ZonasDeLaBanda.de(
                    inicio.position.x,
                    xDelInstante(
                        anchoPx = anchoPx,
                        ms = min(actual.fragmento.inicioMs, actual.fragmento.finMs),
                        actual = actual,
                    ),
                    xDelInstante(
                        anchoPx = anchoPx,
                        ms = max(actual.fragmento.inicioMs, actual.fragmento.finMs),
                        actual = actual,
                    ),
                    radioDeLaManijaPx,
                )
                zona = zonaElegida
                // Set even when no zone matched, so a gesture that started off the band never
                // picks one later.
                repeticion = actual

                // Si el dedo cayó sobre la banda o una manija, avisa que empieza un arrastre.
                if (zonaElegida != null) {
                    arrastrar.value(true)
                    arrastrando = true
                }
            }

            // Los píxeles se traducen a milisegundos con el largo del Búfer de cuando empezó el
            // arrastre, y `disponible` se lee del estado vigente al entregar.
            val enCurso = repeticion
            val zonaEnCurso = zona
            if (enCurso != null && zonaEnCurso != null) {
                if (abs(recorrido.x) >= abs(recorrido.y)) {
                    val corrimiento =
                        ZonasDeLaBanda.corrimientoDePixeles(recorrido.x, enCurso.largoDelBufferMs, anchoPx)
                    val sobreLoGrabado = enCurso.copy(disponible = estadoVigente.value.disponible)
                    // Edges come from the snapshot plus the total offset from the first touch, so
                    // repeated events replace rather than accumulate.
                    val nuevo = when (zonaEnCurso) {
                        ZonaDeLaBanda.INICIO ->
                            sobreLoGrabado.alMoverElAsa(Asa.INICIO, enCurso.fragmento.inicioMs + corrimiento)
                        ZonaDeLaBanda.BANDA -> sobreLoGrabado.alArrastrarLaBanda(corrimiento)
                        ZonaDeLaBanda.FIN ->
                            sobreLoGrabado.alMoverElAsa(Asa.FIN, enCurso.fragmento.finMs + corrimiento)
                    }
                    cambiar.value(nuevo)
                }
                // Un recorrido más vertical que horizontal no cambia nada.
            }

            // Every event for this finger is consumed, including vertical or off-band moves.
            dedo.consume()
            if (!dedo.pressed) break
        }
    } finally {
        // Por acá sale también cuando el gesto muere a mitad.
        if (arrastrando) arrastrar.value(false)
    }
}
