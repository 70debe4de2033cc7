/*
 * Lays out the scene editor's canvas and handles touches on it. An outer dark bed with margins
 * holds a frame sized to the orientation's aspect ratio. Inside the frame the scene is drawn, then
 * a selection overlay, snap guides while a drag lasts, and a touch layer on top. A press goes
 * through GestoDelLienzo, which picks a target. Each drag step calls mover with the displacement
 * as a fraction of the canvas size and reports the new placement through alCambiarLugar. The step
 * is also kept in pasoDelGesto so the guides redraw. The selection itself is owned by the caller
 * and is only read here through seleccionado and changed through alSeleccionar.
 */
package com.briretix.tallycast.ui.escenas

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.GestoDelLienzo
import com.briretix.tallycast.core.GuiasDelSnap
import com.briretix.tallycast.core.LugarEnElCuadro
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.MarcoDelElemento
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.PasoDelGesto
import com.briretix.tallycast.core.tieneProporcionFija
import com.briretix.tallycast.ui.CampoDeMuestra
import com.briretix.tallycast.ui.DatosDeLaEscena
import com.briretix.tallycast.ui.EscenaDibujada
import com.briretix.tallycast.ui.MarcadorCompose
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.theme.Acento
import com.briretix.tallycast.ui.theme.LsSize
import com.briretix.tallycast.ui.theme.colores

import kotlin.math.roundToInt
import com.briretix.tallycast.ui.theme.Elevacion

/** La forma del marco del cuadro: esquinas de 4 dp. */
private val FormaDelCuadro = RoundedCornerShape(4.dp)

/**
 * El **worksurface** del editor. Afuera, la cama casi negra (`linea`) con un margen; adentro,
 * el cuadro con la relación de la orientación, centrado, con sombra y recortado a
 * [FormaDelCuadro].
 */
@Composable
fun EscenarioDelEditor(
    escena: Escena,
    orientacion: Orientacion,
    datos: DatosDeLaEscena,
    medios: MediosDelCarrusel,
    seleccionado: String?,
    alSeleccionar: (String?) -> Unit,
    alCambiarLugar: (idDelElemento: String, LugarEnElCuadro) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Width over height as a float, so the integer fields don't truncate; for example, a 1920 by
    // 1080 orientation gives about 1.78.
    val proporcion = orientacion.ancho.toFloat() / orientacion.alto
    Box(
        modifier = modificador
            .fillMaxWidth()
            .background(MaterialTheme.colores.linea),
        contentAlignment = Alignment.Center,
    ) {
        // The constraints here are what is left after the padding, so the frame is fitted inside
        // the margins.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = MedidasDeEscenas.margen, vertical = MedidasDeEscenas.aireEntreChips),
        ) {
            // El mayor worksurface de la relación de la salida que entre sin estirarse.
            val ancho = minOf(maxWidth, maxHeight * proporcion)
            // Worked example with proporcion 1.78, maxWidth 360 dp and maxHeight 180 dp: 180 ×
            // 1.78 ≈ 320 is below 360, so the frame is 320 by 180. The shadow comes before the
            // clip, so it is drawn around the rounded frame while the content is cut to its shape.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(ancho)
                    .height(ancho / proporcion)
                    .shadow(elevation = Elevacion.baja, shape = FormaDelCuadro)
                    .clip(FormaDelCuadro),
                contentAlignment = Alignment.TopStart,
            ) {
                // The same ratio used to size the frame is passed down, so placements turn into
                // frames that match the drawn canvas.
                CuadroDelEditor(
                    escena = escena,
                    orientacion = orientacion,
                    datos = datos,
                    medios = medios,
                    proporcionDelCuadro = proporcion,
                    seleccionado = seleccionado,
                    alSeleccionar = alSeleccionar,
                    alCambiarLugar = alCambiarLugar,
                )
            }
        }
    }
}

/**
 * El lienzo en sí: la escena pintada con las mismas funciones que pintan el aire, más la
 * **capa de la selección**, las guías del snap y los toques que seleccionan y mueven.
 */
@Composable
private fun CuadroDelEditor(
    escena: Escena,
    orientacion: Orientacion,
    datos: DatosDeLaEscena,
    medios: MediosDelCarrusel,
    proporcionDelCuadro: Float,
    seleccionado: String?,
    alSeleccionar: (String?) -> Unit,
    alCambiarLugar: (String, LugarEnElCuadro) -> Unit,
) {
    // Touch and magnet sizes are converted from dp to pixels once per composition, because the
    // gesture code works only in pixels.
    val densidad = LocalDensity.current
    // A handle's hit radius is half the touch target size.
    val radioDeLaManija = with(densidad) { LsSize.Touch.toPx() / 2f }
    val umbralDelImanPx = with(densidad) { LsSize.UmbralDelIman.toPx() }
    val haptico = LocalHapticFeedback.current
    // An orientation without a layer gives an empty list rather than null.
    val elementos = escena.capas[orientacion].orEmpty()
    // These State wrappers let the pointer block, which is not restarted on each recomposition,
    // read the latest elements, selection and callbacks through .value when a gesture starts.
    val elementosVigentes = rememberUpdatedState(elementos)
    val elegidoVigente = rememberUpdatedState(seleccionado)
    val seleccionar = rememberUpdatedState(alSeleccionar)
    val cambiar = rememberUpdatedState(alCambiarLugar)
    // The string is resolved here because stringResource is composable and cannot be called inside
    // the semantics lambda.
    val descripcion = stringResource(R.string.escenas_vista_previa)
    // Mide el texto del marcador y el de las cotas de las guías.
    val medidor = rememberTextMeasurer()
    // El último paso del gesto en curso; de él salen las guías del snap que se dibujan.
    var pasoDelGesto by remember { mutableStateOf<PasoDelGesto?>(null) }

    // Merging descendants makes the whole canvas one accessibility node, announced with the
    // preview description.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1E1F1D))
            .semantics(mergeDescendants = true) {
                contentDescription = descripcion
            },
    ) {
        // The canvas size in pixels, used to normalize drag offsets and to measure the scoreboard.
        val anchoPx = constraints.maxWidth.toFloat()
        val altoPx = constraints.maxHeight.toFloat()
        // La caja del marcador en píxeles del lienzo; null si la capa no tiene marcador.
        val marcadorDeLaCapa = elementos.filterIsInstance<Marcador>().firstOrNull()
        // Only the first Marcador in the layer is measured. The canvas size is rounded to whole
        // pixels for the measurement.
        val cajaDelMarcador = marcadorDeLaCapa?.let {
            MarcadorCompose.lugarDibujado(
                medidor = medidor,
                marcador = it,
                datos = datos.datos,
                equipos = datos.equipos,
                anchoDelLienzo = anchoPx.roundToInt(),
                altoDelLienzo = altoPx.roundToInt(),
                deporte = datos.deporte,
            )
        }
        // Kept as updated state so a new gesture hit-tests against the scoreboard box from the
        // latest composition.
        val cajaDelMarcadorVigente = rememberUpdatedState(cajaDelMarcador)

        // Later children of a Box draw on top, so the sample field placed first ends up under the
        // scene.
        if (escena.conCamara) {
            // Con cámara, el campo de muestra va debajo de la escena.
            CampoDeMuestra(modifier = Modifier.fillMaxSize())
        }

        // Drawn with the same data as the selection and hit tests, so the overlay lines up with
        // what is painted.
        EscenaDibujada(
            escena = escena,
            orientacion = orientacion,
            datos = datos,
            medios = medios,
            modificador = Modifier.fillMaxSize(),
        )

        // La selección: el marcador usa su caja medida; el resto, el marco de su lugar.
        val elegido = elementos.firstOrNull { it.id == seleccionado }
        // elegido is null when nothing is selected or when the selected id is not in this
        // orientation's layer; in both cases no overlay is drawn.
        if (elegido != null) {
            // A scoreboard is outlined by its measured box only when one was measured; otherwise,
            // as for any other element, the frame comes from its place with no natural size.
            val cuadro = if (elegido is Marcador && cajaDelMarcador != null) {
                cajaDelMarcador
            } else {
                MarcoDelElemento.dibujado(elegido.lugar, natural = null, proporcionDelCuadro)
            }
            // Elements with a fixed proportion are outlined without handles.
            CapaDeLaSeleccion(
                lugar = cuadro,
                color = Color.White,
                anchoPx = anchoPx,
                altoPx = altoPx,
                conManijas = !elegido.tieneProporcionFija,
            )
        }

        // Las guías del snap mientras dura el gesto.
        pasoDelGesto?.let { paso ->
            CapaDeLasGuias(
                resultado = paso.resultado,
                medidas = paso.medidas,
                centroXDeLasCotas = paso.centroXDeLasCotas,
                centroYDeLasCotas = paso.centroYDeLasCotas,
                color = Acento.guia,
                medidor = medidor,
                anchoPx = anchoPx,
                altoPx = altoPx,
            )
        }

        // Los toques: tocar un elemento lo selecciona y arrastrarlo lo mueve con imán; un
        // toque sin arrastre fuera de todo elemento quita la selección.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(
                    anchoPx, altoPx, proporcionDelCuadro, block = remember(
                        elementosVigentes, elegidoVigente, anchoPx, altoPx,
                        radioDeLaManija, proporcionDelCuadro, umbralDelImanPx,
                        cajaDelMarcadorVigente, seleccionar, haptico, cambiar,
                    ) {
                        // The remember keys decide when a new handler is built; the pointerInput
                        // keys are only the canvas size and ratio.
                        PointerInputEventHandler {
                            // Movement past the touch slop counts as a drag; anything shorter is a
                            // tap.
                            val umbral = viewConfiguration.touchSlop
                            awaitEachGesture {
                                // requireUnconsumed = false lets the canvas see a down even if
                                // another handler already consumed it.
                                val inicio = awaitFirstDown(requireUnconsumed = false)
                                // A null result means the press hit no element or handle, which
                                // sends control to the deselect branch.
                                val gesto = GestoDelLienzo.empezar(
                                    elementos = elementosVigentes.value,
                                    elegidoId = elegidoVigente.value,
                                    puntoX = inicio.position.x,
                                    puntoY = inicio.position.y,
                                    anchoPx = anchoPx,
                                    altoPx = altoPx,
                                    radioDeLaManijaPx = radioDeLaManija,
                                    null,
                                    proporcionDelCuadro = proporcionDelCuadro,
                                    umbralDelImanPx,
                                    cajaDelMarcador = cajaDelMarcadorVigente.value,
                                )
                                if (gesto != null) {
                                    // Al tocar se selecciona; cada guía nueva del imán da un
                                    // pulso háptico.
                                    seleccionar.value(gesto.objetivoId)
                                    // hubArrastre marks that the slop was crossed. Until then
                                    // nothing is consumed and the element does not move.
                                    var hubArrastre = false
                                    // Lets events whose position did not change skip mover, the
                                    // haptics and the callback.
                                    var ultimoDesplazamiento = Offset.Zero
                                    do {
                                        val evento = awaitPointerEvent()
                                        // Only the pointer that started the gesture is followed;
                                        // if it disappears from the event, the loop ends as if
                                        // released.
                                        val cambio = evento.changes
                                            .firstOrNull { it.id == inicio.id }
                                            ?: break
                                        // The offset is measured from the first down, not from the
                                        // previous event, so mover always gets the total
                                        // displacement. For example, 108 px across a 1080 px wide
                                        // canvas gives dx 0.1.
                                        val desplazamiento = cambio.position - inicio.position
                                        // Once the slop is crossed the gesture stays a drag, even
                                        // if the finger comes back within the slop.
                                        if (hubArrastre ||
                                            desplazamiento.getDistance() > umbral
                                        ) {
                                            // On the first drag step any earlier step is cleared.
                                            // The previous guide list then starts empty, so every
                                            // guide of the first step can pulse.
                                            if (!hubArrastre) {
                                                hubArrastre = true
                                                pasoDelGesto = null
                                            }
                                            if (desplazamiento != ultimoDesplazamiento) {
                                                ultimoDesplazamiento = desplazamiento
                                                // The offset is split by the canvas height as well;
                                                // for example, 54 px down on a 1080 px tall canvas
                                                // gives dy 0.05.
                                                val paso = gesto.mover(
                                                    dx = desplazamiento.x / anchoPx,
                                                    dy = desplazamiento.y / altoPx,
                                                )
                                                // Guides from the previous step, or none, to compare
                                                // against the new step's guides.
                                                val anterior = pasoDelGesto
                                                    ?.resultado?.guias.orEmpty()
                                                // One haptic pulse per guide returned by
                                                // GuiasDelSnap.nuevas for this step.
                                                GuiasDelSnap.nuevas(anterior, paso.resultado.guias)
                                                    .forEach {
                                                        haptico.performHapticFeedback(
                                                            HapticFeedbackType.SegmentTick
                                                        )
                                                    }
                                                // The step is stored for the guide overlay and the
                                                // new placement is reported to the caller, who owns
                                                // the scene.
                                                pasoDelGesto = paso
                                                cambiar.value(gesto.objetivoId, paso.nuevoLugar)
                                            }
                                            // Drag events are consumed only after the slop, so a
                                            // short touch stays available to other handlers.
                                            cambio.consume()
                                        }
                                    } while (cambio.pressed)
                                    // Guides disappear when the drag ends; a tap on an element
                                    // leaves pasoDelGesto untouched.
                                    if (hubArrastre) pasoDelGesto = null
                                } else {
                                    // Un toque lejos de todo elemento no se consume; solo si
                                    // se suelta sin arrastrar se quita la selección.
                                    var sueltoEnElPlano = true
                                    // The press is followed until release without consuming
                                    // anything, so other handlers still get the events.
                                    do {
                                        val evento = awaitPointerEvent()
                                        // If the pointer is lost mid-gesture, the gesture ends
                                        // with the selection kept.
                                        val cambio = evento.changes
                                            .firstOrNull { it.id == inicio.id }
                                            ?: return@awaitEachGesture
                                        // Moving past the slop at any point cancels deselection,
                                        // even if the finger returns.
                                        if ((cambio.position - inicio.position)
                                                .getDistance() > umbral
                                        ) {
                                            sueltoEnElPlano = false
                                        }
                                    } while (cambio.pressed)
                                    // Only a release with no drag clears the selection.
                                    if (sueltoEnElPlano) seleccionar.value(null)
                                }
                            }
                        }
                    },
                ),
        )
    }
}
