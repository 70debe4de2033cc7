/*
 * Draws the studio screen as one full-size box whose children are layered in order. At the bottom
 * is a touch layer for pinch zoom and double tap. Above it are the score and broadcast panels,
 * placed by orientation, and then the overlays: compact bar, replay pill, replay sheet, warning
 * band and dialogs. Everything shown is read from ModeloEstudio and its EstadoEstudio, and every
 * user intent goes out through an AccionesDeEstudio callback. The only local state is two dialog
 * flags and the measured pixel height of the portrait controls sheet, which positions the replay
 * sheet. Helpers build the scoreboard data, the throttled pinch requests and the pre-publish
 * checklist rows.
 */
package com.briretix.tallycast.ui.estudio

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.EstadoConexion
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.ZoomDelEquipo
import com.briretix.tallycast.estudio.Aire
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.ui.DatosDeLaEscena
import com.briretix.tallycast.ui.DatosMarcador
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.theme.Elevacion
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Radio
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.colores
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.abs
import kotlin.math.max

/**
 * Relative step for pinch requests: a new zoom is sent only when it differs from the last one sent
 * by at least 1% of the larger of the two. Going from 1.0 to 1.01 is not enough, because 0.01 is
 * less than 1.01 × 0.01 = 0.0101.
 */
private const val PASO_MINIMO_DEL_GESTO = 0.01F
/**
 * The same value is both the delay between ticks and the amount passed to alAvanzarElAire, so each
 * call reports the time that was just waited.
 */
private const val TIC_DEL_AIRE_MS = 250L

/**
 * Flujo de nivel que siempre vale cero.
 */
internal val SIN_NIVEL: StateFlow<Float> = MutableStateFlow(0f)

/**
 * Pantalla del estudio: previa, paneles de control, avisos y diálogos.
 *
 * @param contenidoDeLaPrevia contenido que se pasa a la hoja de repetición como previa.
 */
@Composable
fun EstudioPantalla(
    modelo: ModeloEstudio,
    acciones: AccionesDeEstudio,
    modificador: Modifier = Modifier,
    contenidoDeLaPrevia: (@Composable BoxScope.() -> Unit)? = null,
) {
    // Shows DialogoDeParada. The broadcast panel's stop callback sets it, and either dialog button
    // clears it.
    var preguntandoSiParar by remember { mutableStateOf(false) }
    // Shows the pre-publish checklist. The broadcast panel's publish callback sets it instead of
    // publishing directly.
    var revisandoAntesDeSalir by remember { mutableStateOf(false) }
    // Read from the configuration, so a rotation recomposes the screen with the other layout.
    val horizontal = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Los medios del carrusel salen de la carpeta de la app.
    val contexto = LocalContext.current
    // Keyed on the context, so the media list is rebuilt only when the context changes, not on
    // every recomposition.
    val medios = remember(contexto) { MediosDelCarrusel.enLaApp(contexto.filesDir) }
    // Passed only to PanelDeEmision. Layout decisions below use the boolean horizontal directly.
    val orientacion = if (horizontal) Orientacion.HORIZONTAL else Orientacion.VERTICAL
    val estado = modelo.estado
    // True whenever a replay is being chosen. It disables the double tap and changes the landscape
    // band's bottom padding.
    val eligiendoRepeticion = estado.repeticion != null
    // Written by the portrait sheet's onSizeChanged and 0 until that first measure. Nothing resets
    // it, so it keeps the last measured height while the sheet is not composed.
    val altoDeLaHojaPx = remember { mutableIntStateOf(0) }
    // Reading intValue here makes the screen recompose whenever the sheet's height changes, so the
    // replay sheet follows it.
    val altoDeLaHoja = with(LocalDensity.current) { altoDeLaHojaPx.intValue.toDp() }
    // Rebuilt only when one of its keyed fields changes (see datosDelPartido).
    val datos = datosDelPartido(estado)
    // A null result means no warning band is drawn.
    val aviso = avisoDe(modelo)
    // Mientras el aire está en repetición, avanza un tic cada TIC_DEL_AIRE_MS.
    val avanzarElAire by rememberUpdatedState(acciones.alAvanzarElAire)
    // The effect exists only inside this branch. When aire leaves EnRepeticion it leaves
    // composition and its loop is cancelled. Keying on Unit keeps it from restarting on
    // recomposition.
    if (estado.aire is Aire.EnRepeticion) {
        LaunchedEffect(Unit) {
            while (true) {
                delay(TIC_DEL_AIRE_MS)
                // Calls through the updated-state delegate, so the newest callback is used without
                // restarting the loop. The loop ends only by cancellation.
                avanzarElAire(TIC_DEL_AIRE_MS)
            }
        }
    }
    // Children are drawn in declaration order, so later overlays sit above earlier ones and are
    // hit first by touches.
    BoxWithConstraints(modificador.fillMaxSize()) {
        // Doble toque sobre la previa: alterna el modo compacto. It is left out while a replay is
        // being chosen, so the replay sheet's gestures don't toggle compact mode.
        val dobleToque = if (eligiendoRepeticion) Modifier else Modifier.pointerInput(Unit) {
            // Only double taps are handled here; single taps on the preview do nothing.
            detectTapGestures(onDoubleTap = { acciones.alAlternarModoCompacto() })
        }
        // The pinch and the double tap share one layer: Compose hands a touch only to the topmost
        // sibling it hits, so a pinch layer above the tap layer would take every tap.
        if (estado.zoom.ofrecido) {
            // The pinch layer is composed only when the device offers zoom. Otherwise a plain box
            // carries just the double tap, or nothing while a replay is chosen.
            CapaDeLaPinza(estado.zoom, acciones.alFijarZoom, Modifier.fillMaxSize().then(dobleToque))
        } else {
            Box(Modifier.fillMaxSize().then(dobleToque))
        }
        // Landscape uses two side panels over the preview, and portrait uses a bottom sheet. In
        // compact mode neither branch draws anything.
        if (horizontal) {
            if (!modelo.modoCompacto) {
                // Marcador a la izquierda; estado y emisión a la derecha.
                PanelDeportivo(
                    estado,
                    true,
                    acciones.alSumarGol,
                    acciones.alRestarGol,
                    acciones.alCorrerODetenerElReloj,
                    acciones.alElegirPeriodo,
                    acciones.alFijarElTiempo,
                    acciones.alSumarCarrera,
                    acciones.alRestarCarrera,
                    acciones.alBola,
                    acciones.alStrike,
                    acciones.alFoul,
                    acciones.alOut,
                    acciones.alCambiarEntrada,
                    acciones.alFijarMitad,
                    acciones.alFijarCuenta,
                    acciones.alAlternarBase,
                    modificador = Modifier
                        .align(Alignment.TopStart)
                        .padding(MedidasDelEstudio.MARGEN)
                        .width(MedidasDelEstudio.ANCHO_DEL_PANEL)
                        .fillMaxHeight(),
                )
                // Right column: a fixed-height status strip above the broadcast panel.
                Column(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(MedidasDelEstudio.MARGEN)
                        .width(MedidasDelEstudio.ANCHO_DEL_PANEL),
                    verticalArrangement = Arrangement.spacedBy(Espacio.sm),
                    horizontalAlignment = Alignment.Start,
                ) {
                    PanelDeEstado(
                        estado = estado,
                        bateria = modelo.bateria,
                        cargando = modelo.cargando,
                        sinRed = modelo.sinRed,
                        horizontal = true,
                        Modifier.height(MedidasDelEstudio.ALTO_DEL_ESTADO),
                    )
                    val nivelDelMicro = modelo.nivelDelMicro
                    // La emisión ocupa el alto que sobra.
                    PanelDeEmision(
                        estado,
                        nivelDelMicro,
                        true,
                        modelo.panelEscenasAbierto,
                        modelo.zoomAbierto && estado.zoom.ofrecido,
                        acciones,
                        datos,
                        medios,
                        orientacion,
                        { revisandoAntesDeSalir = true },
                        { preguntandoSiParar = true },
                        modelo.faltaPermisoDeCamara,
                        modificador = Modifier.weight(1f),
                    )
                }
            }
        } else {
            if (!modelo.modoCompacto) {
                // Franja de estado fina arriba-derecha.
                PanelDeEstado(
                    estado = estado,
                    bateria = modelo.bateria,
                    cargando = modelo.cargando,
                    sinRed = modelo.sinRed,
                    horizontal = false,
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(MedidasDelEstudio.MARGEN_VERTICAL)
                        .width(MedidasDelEstudio.ANCHO_DEL_ESTADO_VERTICAL),
                )
                // La hoja de controles va abajo; su alto se pasa a la hoja de repetición.
                HojaDeControles(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .onSizeChanged { altoDeLaHojaPx.intValue = it.height },
                ) {
                    val rep = estado.repeticion
                    // While a replay is chosen, the sheet shows the replay timeline in place of
                    // the scoreboard. The broadcast panel stays below it in both cases.
                    if (rep != null) {
                        LineaDeTiempoDeLaRepeticion(
                            rep,
                            false,
                            acciones.alCambiarLaRepeticion,
                        )
                    } else {
                        PanelDeportivo(
                            estado,
                            false,
                            acciones.alSumarGol,
                            acciones.alRestarGol,
                            acciones.alCorrerODetenerElReloj,
                            acciones.alElegirPeriodo,
                            acciones.alFijarElTiempo,
                            acciones.alSumarCarrera,
                            acciones.alRestarCarrera,
                            acciones.alBola,
                            acciones.alStrike,
                            acciones.alFoul,
                            acciones.alOut,
                            acciones.alCambiarEntrada,
                            acciones.alFijarMitad,
                            acciones.alFijarCuenta,
                            acciones.alAlternarBase,
                            false,
                        )
                    }
                    SeparadorDelPanel()
                    val nivelDelMicro = modelo.nivelDelMicro
                    // Same arguments as the landscape call except the orientation flags. The
                    // publish and stop lambdas raise the same dialog flags.
                    PanelDeEmision(
                        estado,
                        nivelDelMicro,
                        false,
                        modelo.panelEscenasAbierto,
                        modelo.zoomAbierto && estado.zoom.ofrecido,
                        acciones,
                        datos,
                        medios,
                        orientacion,
                        { revisandoAntesDeSalir = true },
                        { preguntandoSiParar = true },
                        modelo.faltaPermisoDeCamara,
                        false,
                    )
                }
            }
        }
        // The compact bar replaces all panels in both orientations, and its button leaves compact
        // mode through the same action as the double tap.
        if (modelo.modoCompacto) {
            BarraCompacta(
                estado,
                horizontal,
                acciones.alAlternarModoCompacto,
                Modifier.align(Alignment.BottomCenter),
            )
        }
        // Pastilla de repetición: arriba al centro en horizontal, arriba a la izquierda en vertical.
        if (estado.aire is Aire.EnRepeticion) {
            // Fixed offsets keep the pill clear of the side panels in landscape and of the top
            // status strip in portrait.
            val pastilla = if (horizontal) {
                Modifier.align(Alignment.TopCenter).padding(top = 50.dp)
            } else {
                Modifier.align(Alignment.TopStart).padding(start = 8.dp, top = 70.dp)
            }
            PildoraDeRepeticion(pastilla)
        }
        // La hoja de repetición se dibuja encima de los controles.
        estado.repeticion?.let { rep ->
            HojaDeRepeticion(
                rep,
                horizontal,
                acciones.alCambiarLaRepeticion,
                estado.tramosDeLaPrevia,
                contenidoDeLaPrevia,
                altoDeLaHoja,
                horizontal,
            )
        }
        if (aviso != null) {
            // Evaluated at tap time, so it reports whether any output is on air (AL_AIRE) at the
            // moment the band is tapped.
            val abrirElArmado = {
                val hayAlgunoEnVivo = estado.salidas.any { it.estado == EstadoConexion.AL_AIRE }
                RegresoAlArmado.abrir(contexto, hayAlgunoEnVivo)
            }
            // El toque de la banda depende del tipo de aviso.
            val alTocarElAviso: (() -> Unit)? = when (aviso.enAccion) {
                // Tapping asks again for what publishing needs.
                AccionDeLaBanda.PEDIR_PERMISO -> acciones.alPublicar
                // The model's own callback wins; only when it is null does the band open the setup
                // screen through RegresoAlArmado.
                AccionDeLaBanda.VOLVER_AL_ARMADO -> acciones.alVolverAlArmado ?: abrirElArmado
                // The band still accepts taps, but the wrapper below turns them into no-ops.
                AccionDeLaBanda.NINGUNA -> null
            }
            // En horizontal la banda va abajo, por encima de la barra compacta o de la hoja de
            // repetición cuando están; en vertical va arriba.
            val modificadorAviso = if (horizontal) Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    start = MedidasDelEstudio.FRANJA_DE_AVISO,
                    top = 0.dp,
                    end = MedidasDelEstudio.FRANJA_DE_AVISO,
                    bottom = when {
                        // Lifts the band above the compact bar.
                        modelo.modoCompacto -> 76.dp
                        eligiendoRepeticion -> MedidasDelEstudio.ABAJO_DE_LA_REPETICION
                        else -> MedidasDelEstudio.MARGEN_VERTICAL
                    },
                ) else Modifier
                .align(Alignment.TopCenter)
                .padding(
                    start = MedidasDelEstudio.MARGEN_VERTICAL,
                    top = MedidasDelEstudio.ARRIBA_DEL_AVISO_VERTICAL,
                    end = MedidasDelEstudio.MARGEN_VERTICAL,
                    bottom = 0.dp,
                )
            // The nullable handler is wrapped so BandaDeAviso always gets a non-null callback. For
            // NINGUNA a tap does nothing.
            BandaDeAviso(
                aviso,
                { alTocarElAviso?.invoke() },
                modificadorAviso,
            )
        }
        // Chequeo previo a publicar.
        if (revisandoAntesDeSalir) {
            // Rebuilt on each recomposition while the dialog is open, so the microphone row
            // follows the live level.
            val filas = filasDelChequeo(modelo)
            // Keyed on acciones, so it is recreated only when the callbacks change. It closes the
            // dialog first and then publishes.
            val alSalir = remember(acciones) {
                {
                    revisandoAntesDeSalir = false
                    acciones.alPublicar()
                }
            }
            // Only writes local state, so it needs no key.
            val alQuedarse = remember { { revisandoAntesDeSalir = false } }
            ChequeoAntesDeSalir(filas, alSalir, alQuedarse)
        }
        // Confirmación antes de parar la emisión.
        if (preguntandoSiParar) {
            // Same pattern as the checklist: it closes the dialog and then stops the broadcast.
            val alBajar = remember(acciones) {
                {
                    preguntandoSiParar = false
                    acciones.alPararLaEmision()
                }
            }
            val alSeguir = remember { { preguntandoSiParar = false } }
            DialogoDeParada(alBajar, alSeguir)
        }
    }
}

/**
 * Hoja inferior de controles en vertical: un tirador arriba y el contenido en columna.
 */
@Composable
private fun HojaDeControles(
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    // Only the top corners are rounded because the sheet is anchored to the bottom edge.
    val formaDeLaHoja = RoundedCornerShape(
        topStart = Radio.grande,
        topEnd = Radio.grande,
        bottomStart = 0.dp,
        bottomEnd = 0.dp,
    )
    val colorDeLaHoja = MaterialTheme.colores.fondo
    // The tap detector is placed before the padding, so the whole sheet, bottom padding included,
    // swallows taps instead of passing double taps to the preview layer.
    Column(
        modificador
            .shadow(elevation = Elevacion.alta, shape = formaDeLaHoja)
            .cromo(formaDeLaHoja, colorDeLaHoja)
            // Absorbe los toques para que no lleguen a la capa de abajo.
            .pointerInput(Unit) { detectTapGestures { } }
            .padding(bottom = Espacio.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Tirador de la hoja.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // A fixed-size bar centred in a full-width row.
            Box(
                Modifier
                    .padding(top = Espacio.sm, bottom = Espacio.xs)
                    .width(MedidasDelEstudio.ANCHO_DEL_TIRADOR_DE_LA_HOJA)
                    .height(MedidasDelEstudio.ALTO_DEL_TIRADOR_DE_LA_HOJA)
                    .background(MaterialTheme.colores.linea2, MaterialTheme.shapes.small),
            )
        }
        // Caller content gets the horizontal inset and sm spacing between items.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = Espacio.lg),
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.Start,
        ) { contenido() }
    }
}

/**
 * Capa que convierte el gesto de pinza en pedidos de zoom al equipo.
 */
@Composable
private fun CapaDeLaPinza(
    zoom: ZoomDelEquipo,
    alPedirZoom: (Float) -> Unit,
    modificador: Modifier = Modifier,
) {
    // El gesto lee siempre los últimos valores.
    val ultimoZoom by rememberUpdatedState(zoom)
    // pointerInput(Unit) never restarts, so the gesture reads the callback and the device zoom
    // through these delegates to see current values.
    val pedirZoom by rememberUpdatedState(alPedirZoom)
    Box(
        modificador.pointerInput(Unit) {
            // Handles one gesture at a time, from the first down until no pointer is pressed.
            awaitEachGesture {
                // requireUnconsumed = false lets tracking start even when another handler has
                // already consumed the down.
                awaitFirstDown(requireUnconsumed = false)
                // The base is the device zoom when the gesture starts. Each event's ratio is added
                // up into pedido, which is sent once it moves far enough from the last request, so
                // a slow pinch still adds up.
                var ultimo = ultimoZoom.actual
                var pedido = ultimo
                do {
                    val evento = awaitPointerEvent()
                    // calculateZoom gives the spread ratio since the previous event, or 1 with a
                    // single finger. For example, from base 2.0 with events of 1.004, two events
                    // give 2.016 and nothing is sent (0.016 < 0.02016). The third gives 2.0241,
                    // which passes (0.0241 ≥ 0.0202) and is sent.
                    pedido *= evento.calculateZoom()
                    if (seMovioLoSuficiente(pedido, ultimo)) {
                        pedirZoom(pedido)
                        // The reference moves only when a request is actually sent, so small steps
                        // keep adding up against it.
                        ultimo = pedido
                    }
                } while (evento.changes.any { it.pressed })
            }
        }
    )
}

/**
 * Indica si el pedido se aleja del último en al menos PASO_MINIMO_DEL_GESTO del mayor de los
 * dos en valor absoluto.
 */
internal fun seMovioLoSuficiente(pedido: Float, ultimo: Float): Boolean =
    abs(pedido - ultimo) >= max(abs(pedido), abs(ultimo)) * PASO_MINIMO_DEL_GESTO

/**
 * Datos del marcador para la escena; se recalculan solo cuando cambia alguno de sus campos.
 */
@Composable
private fun datosDelPartido(estado: EstadoEstudio): DatosDeLaEscena {
    val e1 = estado.equipo1
    val e2 = estado.equipo2
    val p1 = estado.marcador1
    val p2 = estado.marcador2
    val tiempo = estado.reloj.texto
    val periodo = estado.reloj.periodo
    val entrada = estado.entrada
    val mitad = estado.mitad
    val bolas = estado.bolas
    val strikes = estado.strikes
    val outs = estado.outs
    val bases = estado.bases
    // Thirteen keys: the twelve locals plus deporte. The body reads estado directly, but those
    // reads equal the keys, so the cached value stays consistent.
    return remember(
        e1, e2, p1, p2, tiempo, periodo, entrada, mitad, bolas, strikes, outs, bases, estado.deporte,
    ) {
        // Scores are turned into strings here. All other fields are copied as they are.
        DatosDeLaEscena(
            datos = DatosMarcador(
                local = estado.equipo1,
                visitante = estado.equipo2,
                golLocal = estado.marcador1.toString(),
                golVisitante = estado.marcador2.toString(),
                reloj = estado.reloj.texto,
                periodo = estado.reloj.periodo,
                entrada = estado.entrada,
                mitad = estado.mitad,
                bolas = estado.bolas,
                strikes = estado.strikes,
                outs = estado.outs,
                bases = estado.bases,
            ),
            deporte = estado.deporte,
        )
    }
}

/**
 * Filas del chequeo antes de salir: internet, batería, espacio de grabación y micrófono.
 *
 * La fila del micrófono lleva el nivel en vivo salvo que esté silenciado.
 */
@Composable
private fun filasDelChequeo(modelo: ModeloEstudio): List<FilaDelChequeo> {
    val estado = modelo.estado
    return buildList {
        // The internet row is always first, with a warning when modelo.sinRed is set.
        val tituloRed = stringResource(R.string.estudio_chequeo_internet)
        val detalleRed = stringResource(if (modelo.sinRed) R.string.estudio_chequeo_sin_senal else R.string.estudio_chequeo_senal)
        val estadoRed = if (modelo.sinRed) EstadoDeLaFila.AVISO else EstadoDeLaFila.OK
        add(FilaDelChequeo(tituloRed, detalleRed, estadoRed))
        // The battery row is added only when a level is known. The percentage is passed to each
        // string.
        modelo.bateria?.let { pilas ->
            val titulo = stringResource(R.string.estudio_chequeo_bateria)
            val detalle = when {
                modelo.cargando -> stringResource(R.string.estudio_chequeo_bateria_cargando, pilas)
                // Below 20 the text says low. Charging takes precedence, so 15% while charging
                // shows the charging text.
                pilas < 20 -> stringResource(R.string.estudio_chequeo_bateria_baja, pilas)
                else -> stringResource(R.string.estudio_chequeo_bateria_bien, pilas)
            }
            // A warning is shown only when the level is below 20 and the device is not charging.
            // At 19% and charging the row is OK.
            val estadoDeLaFila = if (pilas < 20 && !modelo.cargando) EstadoDeLaFila.AVISO else EstadoDeLaFila.OK
            add(FilaDelChequeo(titulo, detalle, estadoDeLaFila))
        }
        // The storage row is added only when the hours are known, and it warns when they are below
        // 1.
        modelo.horasDeGrabacion?.let { horas ->
            val titulo = stringResource(R.string.estudio_chequeo_espacio)
            val detalle = stringResource(R.string.estudio_chequeo_espacio_horas, horas)
            val estadoDeLaFila = if (horas < 1) EstadoDeLaFila.AVISO else EstadoDeLaFila.OK
            add(FilaDelChequeo(titulo, detalle, estadoDeLaFila))
        }
        // The microphone row is always last, so the rows run internet, battery, storage,
        // microphone, with the middle two optional.
        val tituloMicro = stringResource(R.string.estudio_chequeo_micro)
        val detalleMicro = stringResource(if (estado.microSilenciado) R.string.estudio_chequeo_micro_mudo else R.string.estudio_chequeo_micro_ok)
        val estadoMicro = if (estado.microSilenciado) EstadoDeLaFila.AVISO else EstadoDeLaFila.OK
        val nivelDelMicro = modelo.nivelDelMicro
        // A muted microphone gets no level, so the row shows no live meter.
        val nivelDeLaFila = if (estado.microSilenciado) null else nivelDelMicro
        add(
            FilaDelChequeo(
                tituloMicro,
                detalleMicro,
                estadoMicro,
                nivelDeLaFila
            )
        )
    }
}
