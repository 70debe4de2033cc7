/*
 * Drives the broadcast screen on top of LivePublisher. It restores from SharedPreferences the
 * match (an event log replayed into a MatchState), the active scene and the marked destinations,
 * and it publishes everything the screen shows through one StateFlow. Publisher callbacks wired in
 * init, the one-second tick and sellarEstado all write back into that flow; sellarEstado copies
 * aireActual and the publisher's output state. Every match change goes through registrar: the log
 * is rebuilt, saved and redrawn. A replay moves from the loading sheet (buffer retained) through
 * alCambiarLaRepeticion to alEmitirLaRepeticion, where the clip is built under the curtain. It
 * returns to live in volvioLaCamara, and saliendo keeps publicar and detener from overlapping.
 */
package com.briretix.tallycast.estudio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.briretix.tallycast.R
import com.briretix.tallycast.core.CajaDelCuadro
import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.CalidadDeVideoCodec
import com.briretix.tallycast.core.Carrusel
import com.briretix.tallycast.core.ConjuntoDeEscenas
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.Lado
import com.briretix.tallycast.core.LugarEnElCuadro
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.MatchStateCodec
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.Placa
import com.briretix.tallycast.core.ProblemaDeLaDireccion
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.data.ArchivosDeLaApp
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.EscenasGuardadas
import com.briretix.tallycast.data.EstadoDelPartido
import com.briretix.tallycast.data.EventoDelPartido
import com.briretix.tallycast.data.EventoDelPartido.Beisbol.Jugada
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.data.RegistroDeEventos
import com.briretix.tallycast.data.logo.CodificadorDeImagenAndroid
import com.briretix.tallycast.data.logo.Logos
import com.briretix.tallycast.data.logo.ProcesadorDeLogo
import com.briretix.tallycast.streaming.FalloDeEmision
import com.briretix.tallycast.streaming.LivePublisher
import com.briretix.tallycast.streaming.SalidaEmision
import com.briretix.tallycast.streaming.StreamingService
import com.briretix.tallycast.ui.Destinos
import com.briretix.tallycast.ui.DibujoDeLaEscena
import com.briretix.tallycast.ui.EquiposAlAire
import com.briretix.tallycast.ui.EscenaEmitida
import com.briretix.tallycast.ui.MicrofonoGuardado
import com.briretix.tallycast.ui.OverlayViewBinder
import com.briretix.tallycast.ui.PlacaCompose
import com.briretix.tallycast.ui.escenaEmitidaDe
import com.briretix.tallycast.ui.estudio.EstadoDeLaRepeticion
import com.briretix.tallycast.ui.estudio.Fragmento
import com.briretix.tallycast.ui.estudio.TipoDeMarca
import com.briretix.tallycast.ui.theme.BadgeAlAire
import com.pedro.library.view.OpenGlView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * El estudio que maneja la pantalla de emisión: arma el [LivePublisher] sobre la previa, lleva
 * el partido (con su [RegistroDeEventos]) y la escena al aire, sale en vivo a los destinos
 * marcados con el servicio en primer plano y los corta, y lleva la repetición. Lo que la
 * pantalla muestra está en [estado].
 */
class Estudio(private val actividad: ComponentActivity) {
    /**
     * Internal so the package's extension functions, such as emitirLasTomas, can reach the
     * publisher.
     */
    internal val publisher = LivePublisher(actividad)
    /**
     * The match, the scene id, the micro, the video quality and the ingest overrides are all kept
     * in this one preferences file.
     */
    private val prefs = actividad.getSharedPreferences(actividad.getString(R.string.prefs_name), Context.MODE_PRIVATE)
    private val biblioteca = Biblioteca(GuardadoEnPreferencias(prefs))
    private val destinos = Destinos(prefs, actividad)
    private val microfono = MicrofonoGuardado(prefs, actividad)
    private val escenasGuardadas = EscenasGuardadas(GuardadoEnPreferencias(prefs))
    private val equiposAlAire = EquiposAlAire(biblioteca)
    private val logos = Logos(ArchivosDeLaApp(actividad.filesDir), ProcesadorDeLogo(CodificadorDeImagenAndroid()))
    private val escudos = mutableMapOf<String, Bitmap?>()

    /** El partido guardado por el asistente (o el reanudado); los eventos se suman sobre él. */
    private val partidoGuardado =
        prefs.getString(actividad.getString(R.string.partido_key), null)?.let(MatchStateCodec::decode)
    /**
     * The saved match, or an empty MatchState, is restored against the current wall clock and
     * seeds a new event log.
     */
    private var registro = RegistroDeEventos((partidoGuardado ?: MatchState()).restaurar(System.currentTimeMillis()))
    /**
     * partido is always the log replayed; registrar rebuilds it after every event so the two never
     * drift apart.
     */
    private var partido = registro.reconstruir()

    /**
     * Only active scenes are offered, and the saved scene id is resolved among them through
     * escenaOEnVivo.
     */
    private var escenas = escenasGuardadas.leer().filter { it.activa }
    private var escena = ConjuntoDeEscenas.escenaOEnVivo(escenas, prefs.getString(actividad.getString(R.string.escena_key), null))
    /**
     * The carousel index is counted from this instant; cambiarEscena resets it so a new scene
     * starts its carousel from zero.
     */
    private var inicioDelCarrusel = SystemClock.elapsedRealtime()
    /**
     * Only gates the tick's redraws; refreshEscena still computes the carousel index when it is
     * off.
     */
    private var carruselEncendido = true

    /**
     * hayPartido records whether a saved match was decoded; conElPartido then fills in the teams,
     * scores, badges and clock.
     */
    private val _estado = MutableStateFlow(
        EstadoEstudio(
            hayPartido = partidoGuardado != null,
            escenaActiva = escena,
            escenas = escenas,
            destinosMarcados = destinos.marcados(),
            microSilenciado = microfono.leer(),
        ).conElPartido(),
    )
    val estado: StateFlow<EstadoEstudio> = _estado.asStateFlow()
    val nivelDelMicro: StateFlow<Float> get() = publisher.nivelDelMicro

    var alCambiarLaMedidaDeLaPrevia: (() -> Unit)? = null
    var alCambiarLaFormaDelCuadro: ((Orientacion) -> Unit)? = null

    private var previa: OpenGlView? = null
    private var cuadroDeLaCapa: View? = null
    /**
     * The single per-second coroutine; programarElTic does not start another while this one is
     * active.
     */
    private var tic: Job? = null
    /**
     * The descriptor of the recording file stays open while recording, and detener and soltar
     * close it.
     */
    private var grabacion: ParcelFileDescriptor? = null
    /**
     * True from the moment detener is called until its coroutine finishes; it blocks publicar and
     * a second detener, and it keeps the curtain up.
     */
    private var saliendo = false
    /**
     * Only its presence matters: aplicarLaFormaDiferida reports publisher.orientacion, not this
     * value.
     */
    private var formaDiferida: Orientacion? = null

    /** Lo que sale al aire; [sellarEstado] lo pasa al estado. */
    internal var aireActual: Aire = Aire.EnVivo
    /**
     * While true, refreshEscena draws nothing, so the curtain plate is not replaced until
     * descubrirLaCortina.
     */
    internal var cortinaArriba = false
    /**
     * Whether the open sheet holds the buffer, so that closing or emitting releases it exactly
     * once.
     */
    internal var laHojaRetiene = false
    /**
     * Set by publicarLaRepeticion; without it alEmitirLaRepeticion does nothing and no preview
     * spans are computed.
     */
    private var fronteraDeLaHoja: Long? = null
    internal val repeticion: EstadoDeLaRepeticion? get() = _estado.value.repeticion

    init {
        // The saved quality and micro mute are applied before any preparation, so the first
        // prepare already uses them.
        publisher.calidad = CalidadDeVideoCodec.decode(prefs.getString(actividad.getString(R.string.video_quality_key), null))
        publisher.silenciarMicro(microfono.leer())
        publisher.alCambiarLaMedidaDeLaPrevia = { alCambiarLaMedidaDeLaPrevia?.invoke() }
        // yaEnVivo is read before the update, so only the change into EN_VIVO can start the live
        // notification; later connections just clear the message.
        publisher.alConectarUnaSalida = {
            val yaEnVivo = _estado.value.estadoDelAire == EstadoDelAire.EN_VIVO
            _estado.update { it.copy(estadoDelAire = EstadoDelAire.EN_VIVO, mensaje = null) }
            sellarEstado()
            // La notificación pasa a "en vivo" con la primera conexión, con la pantalla a la vista.
            if (!yaEnVivo && actividad.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                StreamingService.start(actividad, actividad.getString(R.string.notification_live), actividad.getString(R.string.notification_live_text))
            }
        }
        // The air state is derived from the publisher: with any output still up it stays EN_VIVO,
        // with one up earlier it becomes RECONECTANDO, and otherwise it stays CONECTANDO. A null
        // aviso also clears any earlier message.
        publisher.alFallarUnaSalida = { _, fallo, motivo ->
            val aviso = when (fallo) {
                // A blank reason from the server gets the generic rejection text instead of an
                // empty detail.
                FalloDeEmision.RECHAZADA -> if (motivo.isBlank()) actividad.getString(R.string.emision_conexion_rechazada)
                    else actividad.getString(R.string.emision_conexion_rechazada_con_motivo, motivo)
                FalloDeEmision.CAIDA -> actividad.getString(R.string.emision_caida)
                // La publicación terminada tiene su propio aviso.
                FalloDeEmision.PUBLICACION_TERMINADA -> null
            }
            val aire = when {
                publisher.algunaAlAire -> EstadoDelAire.EN_VIVO
                publisher.estuvoAlAire -> EstadoDelAire.RECONECTANDO
                else -> EstadoDelAire.CONECTANDO
            }
            _estado.update { it.copy(estadoDelAire = aire, mensaje = aviso) }
            sellarEstado()
        }
        // volvioLaCamara returns early when already live, so repeated calls change nothing.
        publisher.alVolverLaCamara = ::volvioLaCamara
        // An encoder failure only shows its detail; emitiendo and the air state stay as they were.
        publisher.onFalloDelCodificador = { detalle -> _estado.update { it.copy(mensaje = detalle) } }
    }

    // ── la previa ───────────────────────────────────────────────────────────

    /** Pone en la capa de overlays el cuadro donde se ve la escena mientras no se emite. */
    fun attachPreview(capa: FrameLayout) {
        // refreshEscena draws into this view only when it is an ImageView.
        val cuadro = CreadorDelCuadroDeLaCapa(OverlayViewBinder(actividad))()
        capa.addView(cuadro)
        cuadroDeLaCapa = cuadro
    }

    fun adjuntarCamara(vista: OpenGlView) {
        previa = vista
        // Every layout change re-measures the preview with the view's new width and height.
        vista.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> publisher.reMedirLaPrevia(v.width, v.height) }
    }

    fun fijarOrientacion(forma: Orientacion) {
        publisher.orientacion = forma
        // A redraw is needed because the scene's layers and carousel are picked per orientation
        // and the output size is read again.
        refreshEscena()
    }

    fun orientacionDelCuadro(): Orientacion = publisher.orientacion

    fun calidad(): CalidadDeVideo = publisher.calidad

    fun tamanoDelCuadro(): CajaDelCuadro = publisher.tamanoDeSalida

    /** La medida con la que está abierta la previa; null mientras no hay previa. */
    fun resolucionDeLaPrevia(): CajaDelCuadro? = publisher.resolucionDeLaPrevia.takeIf { it.ancho > 0 && it.alto > 0 }

    /** Arma la cámara sobre la previa, con el micro guardado y la escena al aire. */
    fun preparar() {
        // Without a camera view nothing happens. A failed prepare only sets a message; the zoom is
        // still read and the scene still drawn.
        val vista = previa ?: return
        runCatching { publisher.prepare(vista) }
            .onFailure { reportarFalloDePermiso(actividad.getString(R.string.emision_sin_previa)) }
        _estado.update { it.copy(zoom = publisher.zoomDelEquipo) }
        refreshEscena()
    }

    fun reportarFalloDePermiso(texto: String) = _estado.update { it.copy(mensaje = texto) }

    fun alPrimerPlano() = publisher.composeThroughTheView()

    fun alFondo() {
        // While sending, going to the background keeps the composition running without the view;
        // otherwise nothing changes.
        if (publisher.isSending) publisher.composeWithoutTheView()
    }

    /** Sin emisión, la cámara se suelta mientras la pantalla no se ve. */
    fun dejarLaVista() {
        // During a broadcast the camera stays held, so the broadcast keeps its source.
        if (!publisher.isSending) publisher.releaseNow()
    }

    fun volverALaVista() {
        // Prepares again only when a view is attached and the publisher has no preview.
        if (previa != null && !publisher.hasPreview) preparar()
    }

    /**
     * Stops the tick. A live broadcast is closed and saved and the service stopped; otherwise the
     * camera is released. The recording descriptor is closed either way, but emitiendo is not
     * cleared here.
     */
    fun soltar() {
        tic?.cancel()
        if (publisher.isSending) {
            publisher.cerrarYGuardar()
            StreamingService.stop(actividad)
        } else {
            publisher.releaseNow()
        }
        grabacion?.let { runCatching { it.close() } }
        grabacion = null
    }

    /**
     * Con el aire vivo manda la forma en emisión; con un clip al aire la forma espera a que
     * vuelva la cámara.
     */
    fun alCambiarOrientacion(forma: Orientacion, alRehacerPipeline: () -> Boolean): DecisionDeLaForma = when {
        // The cases are checked in order. A request while a clip or the curtain is up is stored
        // and deferred, even during a broadcast. With live air while sending the shape is ignored
        // and not stored. With no preview it is applied without rebuilding. Otherwise it is
        // applied, and the camera is rebuilt directly when alRehacerPipeline returns false.
        forma == publisher.orientacion -> DecisionDeLaForma.NADA
        aireActual != Aire.EnVivo || cortinaArriba -> {
            formaDiferida = forma
            DecisionDeLaForma.DIFERIR
        }
        publisher.isSending -> DecisionDeLaForma.NADA
        !publisher.hasPreview -> {
            fijarOrientacion(forma)
            DecisionDeLaForma.APLICAR_SIN_PREPARAR
        }
        else -> {
            fijarOrientacion(forma)
            if (!alRehacerPipeline()) rehacerTrasElGiro()
            DecisionDeLaForma.REHACER_AHORA
        }
    }

    /** Vuelve a armar la cámara con la forma nueva, una vez que la vista ya giró. */
    fun rehacerTrasElGiro() {
        // Never rebuilds during a broadcast: the camera is released, prepared again and the
        // listener told the current orientation.
        if (publisher.isSending) return
        publisher.releaseNow()
        preparar()
        alCambiarLaFormaDelCuadro?.invoke(publisher.orientacion)
    }

    /** Pasada la repetición, el cuadro vuelve a ajustarse a la forma en emisión. */
    internal fun aplicarLaFormaDiferida() {
        // Does nothing unless a shape was deferred; the listener then gets the shape now in use.
        formaDiferida ?: return
        formaDiferida = null
        alCambiarLaFormaDelCuadro?.invoke(publisher.orientacion)
    }

    // ── salir al aire y cortar ──────────────────────────────────────────────

    fun estaSaliendo(): Boolean = _estado.value.emitiendo

    /** El primer destino marcado cuya dirección no se puede publicar: su nombre y el motivo. */
    fun direccionRota(): Pair<String, String>? = destinos.marcados().filterNot { it.esGrabacion }.firstNotNullOfOrNull { destino ->
        endpointDe(destino)?.problema?.let { nombreDe(destino) to actividad.getString(motivoDe(it)) }
    }

    /**
     * Sale a cada destino marcado (y graba si la grabación está marcada), con el servicio en primer
     * plano; el partido queda en curso para poder reanudarlo.
     */
    fun publicar() {
        // Returns if already emitting or while detener runs; without a camera view there is
        // nothing to send.
        if (_estado.value.emitiendo || saliendo) return
        val vista = previa ?: return
        val marcados = destinos.marcados()
        // Recording destinations are not network outputs. A destination whose endpoint is null is
        // dropped here, and direccionRota is how the screen finds those.
        val salidas = marcados.filterNot { it.esGrabacion }.mapNotNull { destino ->
            endpointDe(destino)?.let { SalidaEmision(nombreDe(destino), it, destino.enlacePublico) }
        }
        // El modo prueba no graba.
        val grabar = marcados.any { it.esGrabacion } && !LivePublisher.fuenteDePrueba
        // With nothing to send and nothing to record, only a message is shown and the state stays
        // as it was.
        if (salidas.isEmpty() && !grabar) {
            _estado.update { it.copy(mensaje = actividad.getString(R.string.falta_destino)) }
            return
        }
        // GRABANDO only when the broadcast just records; otherwise CONECTANDO holds until
        // alConectarUnaSalida.
        val aire = if (salidas.isEmpty()) EstadoDelAire.GRABANDO else EstadoDelAire.CONECTANDO
        // emitiendo is set before the asynchronous start, so a second publicar returns at the
        // first guard.
        _estado.update { it.copy(emitiendo = true, estadoDelAire = aire, destinosMarcados = marcados, mensaje = null) }
        biblioteca.partido()?.let { biblioteca.guardarPartido(it.copy(estado = EstadoDelPartido.EN_CURSO)) }
        guardarElPartido()
        if (salidas.isEmpty()) {
            StreamingService.start(actividad, actividad.getString(R.string.emision_notificacion_grabando_titulo), actividad.getString(R.string.emision_notificacion_grabando_texto))
        } else {
            StreamingService.start(actividad, actividad.getString(R.string.emision_notificacion_conectando_titulo), actividad.getString(R.string.emision_notificacion_conectando_texto))
        }
        // Only an exception from publisher.start reaches the catch, since empezarLaGrabacion
        // handles its own failures. It stops the service and clears emitiendo with the exception's
        // text, and the scene, the state and the tick are refreshed either way.
        actividad.lifecycleScope.launch {
            try {
                if (salidas.isNotEmpty()) publisher.start(salidas, vista)
                if (grabar) empezarLaGrabacion()
            } catch (e: Exception) {
                StreamingService.stop(actividad)
                _estado.update { it.copy(emitiendo = false, mensaje = e.message) }
            }
            refreshEscena()
            sellarEstado()
            programarElTic()
        }
    }

    /** Abre el archivo de la grabación (en las películas de la app) y se lo da al publisher. */
    private fun empezarLaGrabacion() {
        // Falls back to the internal files directory when external storage is unavailable. The
        // wall-clock millis in the name give each recording a new file.
        val carpeta = actividad.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: actividad.filesDir
        val archivo = File(carpeta, "partido-${System.currentTimeMillis()}.mp4")
        // When the file cannot be opened, a message is shown and the broadcast goes on without
        // recording.
        val fd = runCatching {
            carpeta.mkdirs()
            ParcelFileDescriptor.open(
                archivo,
                ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE or ParcelFileDescriptor.MODE_READ_WRITE,
            )
        }.getOrElse {
            _estado.update { it.copy(mensaje = actividad.getString(R.string.error_grabacion_crear)) }
            return
        }
        // On success the descriptor is kept until detener or soltar closes it; if recording cannot
        // start, it is closed at once.
        runCatching { publisher.startRecord(fd.fileDescriptor) }
            .onSuccess { grabacion = fd }
            .onFailure {
                fd.close()
                _estado.update { it.copy(mensaje = actividad.getString(R.string.error_grabacion_abrir)) }
            }
    }

    /** Corta cada salida y arma la grabación; el estado deja de emitir cuando terminó. */
    fun detener() {
        if (saliendo) return
        // Set synchronously, so repeated taps are ignored until the coroutine ends.
        saliendo = true
        actividad.lifecycleScope.launch {
            // A false result or an exception from stop counts as a failed save and replaces the
            // message; otherwise the existing message is kept.
            val guardada = runCatching { publisher.stop() }.getOrDefault(false)
            grabacion?.let { runCatching { it.close() } }
            grabacion = null
            StreamingService.stop(actividad)
            // Forces the air back to live and drops any open sheet from the state.
            aireActual = Aire.EnVivo
            _estado.update {
                it.copy(
                    emitiendo = false,
                    repeticion = null,
                    mensaje = if (guardada) it.mensaje else actividad.getString(R.string.error_grabacion_concatenar),
                )
            }
            sellarEstado()
            // Cleared only after the state is sealed, so descubrirLaCortina keeps refusing until
            // then.
            saliendo = false
        }
    }

    internal fun salidaEnCurso(): Boolean = saliendo

    /** Pasa al estado lo que sale al aire y cómo van las salidas. */
    internal fun sellarEstado() = _estado.update {
        it.copy(
            aire = aireActual,
            salidas = publisher.estados,
            publicacionesTerminadas = publisher.publicacionesTerminadas,
            grabando = publisher.isRecording,
            salud = publisher.saludDeLaEmision,
        )
    }

    private fun endpointDe(destino: Destino): StreamEndpoint? {
        // A destination without a platform uses its hand-entered endpoint as it is. A platform's
        // key is put into a template, read from the preference named by the prefix plus the enum
        // name, or else the platform's default.
        val plataforma = destino.plataforma ?: return destino.aMano
        // La dirección de ingesta de cada plataforma se puede cambiar con un ajuste.
        val plantilla = prefs.getString(CLAVE_DE_INGESTA + plataforma.name, null) ?: plataforma.plantilla
        return plataforma.componer(destino.clave, plantilla)
    }

    private fun nombreDe(destino: Destino): String =
        destino.plataforma?.nombreVisible ?: actividad.getString(R.string.pulido_destino_servidor)

    /**
     * Maps each address problem to the string resource that explains it.
     */
    private fun motivoDe(problema: ProblemaDeLaDireccion): Int = when (problema) {
        ProblemaDeLaDireccion.CON_ESPACIOS -> R.string.emision_motivo_con_espacios
        ProblemaDeLaDireccion.SIN_SERVIDOR -> R.string.emision_motivo_sin_servidor
        ProblemaDeLaDireccion.PUERTO -> R.string.emision_motivo_puerto
        ProblemaDeLaDireccion.SIN_CAMINO -> R.string.emision_motivo_sin_camino
    }

    // ── la escena al aire ───────────────────────────────────────────────────

    fun cambiarEscena(nueva: Escena) {
        // Persists the id, restarts the carousel clock, redraws and makes sure the tick runs,
        // since the new scene may have a carousel.
        escena = nueva
        prefs.edit().putString(actividad.getString(R.string.escena_key), nueva.id).apply()
        inicioDelCarrusel = SystemClock.elapsedRealtime()
        _estado.update { it.copy(escenaActiva = nueva) }
        refreshEscena()
        programarElTic()
    }

    /** El editor guardó la escena [id]: se releen las escenas y esa sale al aire. */
    fun aplicarEscenaEditada(id: String) {
        // Reloads the scenes so the edit shows; the id is then resolved among active scenes only.
        escenas = escenasGuardadas.leer().filter { it.activa }
        _estado.update { it.copy(escenas = escenas) }
        cambiarEscena(ConjuntoDeEscenas.escenaOEnVivo(escenas, id))
    }

    /**
     * Dibuja la escena con el partido de ahora: con cámara, como marcador sobre el cuadro entero;
     * sin cámara, como placa. Mientras no se emite, la capa de la previa la muestra.
     */
    internal fun refreshEscena() {
        // While the curtain is up nothing is drawn, so its plate stays on air.
        if (cortinaArriba) return
        val (ancho, alto) = publisher.tamanoDeSalida
        val alAire = escenaEmitidaDe(escena, partido, equipos(), ::cargarLogo, System.currentTimeMillis(), indiceDelCarrusel = indiceDelCarrusel())
        // A camera scene clears any plate and sends the full-frame bitmap as the scoreboard, and
        // the overlay shows the same bitmap. Without a camera the plate goes to the publisher
        // unless a clip is on air, and a preview bitmap is built only while not emitting.
        val cuadro = if (escena.conCamara) {
            publisher.setPlaca(null)
            DibujoDeLaEscena.bitmap(actividad, escena, alAire.datos, ancho, alto).also { publisher.setMarcador(it, CUADRO_ENTERO) }
        } else {
            val placa = Placa(escena.nombre, "")
            // Un clip al aire no se tapa.
            publisher.setPlaca(placa.takeUnless { aireActual.conClip }, alAire)
            if (_estado.value.emitiendo) null else PlacaCompose.bitmap(actividad, placa, ancho, alto, escena = alAire)
        }
        (cuadroDeLaCapa as? ImageView)?.setImageBitmap(cuadro.takeUnless { _estado.value.emitiendo })
    }

    /**
     * The first carousel of the current orientation's layers that can go on air; null when there
     * is none, which is what lets the tick loop end.
     */
    private fun carrusel(): Carrusel? = escena.capas[publisher.orientacion].orEmpty()
        .filterIsInstance<Carrusel>().firstOrNull { it.puedeSalirAlAire() }

    private fun indiceDelCarrusel(): Int {
        val carrusel = carrusel() ?: return 0
        // The index is elapsed time divided by the interval, with no upper bound: 25000 ms with a
        // 10000 ms interval gives 2. coerceAtLeast(1) turns a zero interval into a divisor of 1,
        // so there is no division by zero.
        return ((SystemClock.elapsedRealtime() - inicioDelCarrusel) / carrusel.intervaloMs.coerceAtLeast(1)).toInt()
    }

    /** El carrusel queda quieto mientras sale un clip. */
    internal fun apagarElCarrusel() {
        // Stops only the tick's carousel redraws; a running clock still redraws every second.
        carruselEncendido = false
    }

    internal fun encenderElCarrusel() {
        carruselEncendido = true
        refreshEscena()
    }

    /** La cortina de la repetición tapa el cuadro mientras cambia la fuente. */
    internal fun cubrirConLaCortina() {
        // The flag goes up before the plate is sent, so any later refreshEscena leaves the curtain
        // alone. The plate shows the scores as text, for example 2 and 1 give "2 – 1".
        cortinaArriba = true
        val alAire = escenaEmitidaDe(escena, partido, equipos(), ::cargarLogo, System.currentTimeMillis(), recortarAlDibujo = false)
        publisher.setPlaca(
            Placa(actividad.getString(R.string.placa_repeticion_titulo), actividad.getString(R.string.placa_repeticion_detalle)),
            alAire.copy(tipo = EscenaEmitida.REPETICION, resultado = "${partido.marcador1} – ${partido.marcador2}", escena = null),
        )
    }

    /** Quita la cortina, salvo mientras el estudio se corta; devuelve si la quitó. */
    internal fun descubrirLaCortina(): Boolean {
        // Refuses while detener runs, so the curtain stays up during the stop.
        if (salidaEnCurso()) return false
        cortinaArriba = false
        refreshEscena()
        return true
    }

    /**
     * A null badge takes it off the output.
     */
    internal fun publicarElBadge(enRepeticion: Boolean) =
        publisher.setBadgeDeRepeticion(if (enRepeticion) dibujarElBadge() else null)

    /** La etiqueta de la repetición: el título sobre el fondo del badge, a la altura que fija [BadgeAlAire]. */
    private fun dibujarElBadge(): Bitmap {
        // Height is the output height times the fraction, at least 1 px: with 1080 and a fraction
        // of 0.05 it is 54.
        val alto = (publisher.tamanoDeSalida.alto * BadgeAlAire.fraccionDelAlto).toInt().coerceAtLeast(1)
        val texto = actividad.getString(R.string.placa_repeticion_titulo)
        val pincel = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = BadgeAlAire.tinta.toArgb()
            textSize = alto * BadgeAlAire.fraccionDeLaLetra
            isFakeBoldText = true
        }
        val relleno = alto * BadgeAlAire.fraccionDelRelleno
        // Width is the text's measured width plus padding on both sides, at least 1 px.
        val badge = Bitmap.createBitmap((pincel.measureText(texto) + 2 * relleno).toInt().coerceAtLeast(1), alto, Bitmap.Config.ARGB_8888)
        Canvas(badge).apply {
            drawColor(BadgeAlAire.fondo.toArgb())
            // The baseline is (alto − ascent − descent) / 2, which centers the text because ascent
            // is negative: with 54, −30 and 8 it is 38.
            drawText(texto, relleno, (alto - pincel.ascent() - pincel.descent()) / 2, pincel)
        }
        return badge
    }

    // ── el partido ──────────────────────────────────────────────────────────

    fun sumarGol(lado: Lado) {
        registrar(EventoDelPartido.Gol(System.currentTimeMillis(), lado, 1))
        // Only a scored goal marks the replay buffer; restarGol does not.
        publisher.marcarParaLaRepeticion(TipoDeMarca.GOL)
    }

    fun restarGol(lado: Lado) = registrar(EventoDelPartido.Gol(System.currentTimeMillis(), lado, -1))

    /**
     * Toggles relative to the clock in the current partido.
     */
    fun alternarReloj() = registrar(EventoDelPartido.Reloj(System.currentTimeMillis(), !partido.relojCorriendo))

    fun elegirPeriodo(indice: Int) = registrar(EventoDelPartido.Periodo(System.currentTimeMillis(), indice))

    fun fijarReloj(segundos: Int) = registrar(EventoDelPartido.AjusteDeReloj(System.currentTimeMillis(), segundos))

    fun carrera(lado: Lado, cuanto: Int) = jugada(Jugada.Carrera(lado, cuanto))

    fun bola() = jugada(Jugada.Bola)

    fun strike() = jugada(Jugada.Strike)

    fun foul() = jugada(Jugada.Foul)

    fun out() = jugada(Jugada.Out)

    fun cambiarEntrada(cuanto: Int) = jugada(Jugada.Entrada(cuanto))

    fun fijarMitad(mitad: Mitad) = jugada(Jugada.PonerMitad(mitad))

    fun fijarCuenta(bolas: Int, strikes: Int, outs: Int) = jugada(Jugada.Cuenta(bolas, strikes, outs))

    fun alternarBase(numero: Int) = jugada(Jugada.Base(numero))

    private fun jugada(jugada: Jugada) = registrar(EventoDelPartido.Beisbol(System.currentTimeMillis(), jugada))

    /** Cada cambio del partido se guarda (el vigente y el último, para reanudarlo) y redibuja la escena. */
    private fun registrar(evento: EventoDelPartido) {
        // The order matters: the log is extended, partido is rebuilt from it, saved, copied to the
        // state, redrawn, and the tick is started in case the clock began running.
        registro = registro.registrar(evento)
        partido = registro.reconstruir()
        guardarElPartido()
        _estado.update { it.conElPartido() }
        refreshEscena()
        programarElTic()
    }

    private fun guardarElPartido() {
        // The same text goes under both keys: the match in progress and the last match, for
        // resuming.
        val texto = MatchStateCodec.encode(partido)
        prefs.edit()
            .putString(actividad.getString(R.string.partido_key), texto)
            .putString(actividad.getString(R.string.ultimo_key), texto)
            .apply()
    }

    private fun equipos() = equiposAlAire.resolver(partido.equipo1, partido.equipo2)

    private fun cargarLogo(nombre: String?): Bitmap? = nombre?.let {
        // Kotlin's getOrPut computes again whenever the stored value is null, so a missing or
        // undecodable logo is retried on each call.
        escudos.getOrPut(it) { logos.leer(it)?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) } }
    }

    /**
     * The clock is computed against the current wall time, so each tick call moves the clock shown
     * in the state.
     */
    private fun EstadoEstudio.conElPartido(): EstadoEstudio {
        val equipos = equipos()
        return copy(
            equipo1 = partido.equipo1,
            equipo2 = partido.equipo2,
            marcador1 = partido.marcador1,
            marcador2 = partido.marcador2,
            deporte = partido.deporte,
            colorLocal = equipos.local?.colorAsignado,
            colorVisitante = equipos.visitante?.colorAsignado,
            escudoLocal = cargarLogo(equipos.local?.logo),
            escudoVisitante = cargarLogo(equipos.visitante?.logo),
            reloj = RelojDelPartido.de(partido, System.currentTimeMillis()),
            entrada = partido.entrada,
            mitad = partido.mitad,
            bolas = partido.bolas,
            strikes = partido.strikes,
            outs = partido.outs,
            bases = partido.bases,
        )
    }

    /** Cada segundo, mientras se emite, corre el reloj o gira un carrusel: el reloj, la salud y la escena. */
    private fun programarElTic() {
        // A single loop that checks its condition before each one-second wait; it ends when
        // nothing is emitting, the clock is stopped and there is no carousel. registrar,
        // cambiarEscena and publicar restart it. State and outputs are refreshed every pass, but
        // the scene is redrawn only for a running clock or a carousel that is switched on.
        if (tic?.isActive == true) return
        tic = actividad.lifecycleScope.launch {
            while (_estado.value.emitiendo || partido.relojCorriendo || carrusel() != null) {
                delay(TIC_MS)
                _estado.update { it.conElPartido() }
                sellarEstado()
                if (partido.relojCorriendo || (carruselEncendido && carrusel() != null)) refreshEscena()
            }
        }
    }

    // ── el micrófono y el zoom ──────────────────────────────────────────────

    /** Silencia o reactiva el micro; la elección queda guardada para la próxima vez. */
    fun alternarMicro() {
        // Reads the current choice from the state, persists the opposite and applies it to the
        // publisher.
        val silenciado = !_estado.value.microSilenciado
        microfono.guardar(silenciado)
        publisher.silenciarMicro(silenciado)
        _estado.update { it.copy(microSilenciado = silenciado) }
    }

    fun fijarZoom(aumento: Float) {
        // The state stores the zoom value that fijarZoom returns, not the requested one.
        val zoom = publisher.fijarZoom(aumento)
        _estado.update { it.copy(zoom = zoom) }
    }

    // ── la repetición ───────────────────────────────────────────────────────

    fun hayHojaDeRepeticion(): Boolean = repeticion != null

    /**
     * The same path as the sheet's own close, including releasing a retained buffer.
     */
    fun cerrarLaHojaDeRepeticion() = alCerrarLaRepeticion()

    /** Abre la hoja cargando; al cortar el segmento abierto muestra lo grabado del anillo. */
    fun alAbrirLaRepeticion() {
        // An open sheet is left alone. The empty sheet is shown as loading right away, and the
        // rest runs in a coroutine with the publisher's functions passed in.
        if (repeticion != null) return
        val cargando = hojaCon(FotoDeLaHoja(null, null, emptyList())).copy(cargando = true)
        _estado.update { it.copy(repeticion = cargando) }
        actividad.lifecycleScope.launch {
            alAbrirLaRepeticion(
                Dispatchers.IO,
                cargando,
                publisher::soltarElBuffer,
                publisher::cerrarElSegmentoAbierto,
                publisher::retenerElBuffer,
                publisher::fronteraDeLaRepeticion,
                { publisher.disponibleParaLaRepeticion(it) ?: LongRange.EMPTY },
                publisher::marcasDeLaRepeticion,
            )
        }
    }

    /** La hoja con lo que ve del anillo: los últimos segundos grabados, sin reproducir. */
    internal fun hojaCon(foto: FotoDeLaHoja): EstadoDeLaRepeticion {
        // With no range, 0..0 is used. The starting fragment is the last 10 s of the 120 s
        // timeline, 110000..120000, moved into what is available; with only 4 s available it
        // shrinks to those 4 s.
        val disponible = foto.alcance ?: 0L..0L
        val fragmento = acortarALoDisponible(
            Fragmento(LARGO_DEL_BUFFER_MS - FRAGMENTO_INICIAL_MS, LARGO_DEL_BUFFER_MS),
            disponible,
            LARGO_DEL_BUFFER_MS,
        )
        return EstadoDeLaRepeticion(fragmento, fragmento.inicioMs, false, LARGO_DEL_BUFFER_MS, foto.marcas, disponible)
    }

    internal fun publicarLaRepeticion(hoja: EstadoDeLaRepeticion, fronteraMs: Long?) {
        // The boundary is stored first, because alCambiarLaRepeticion needs it to compute the
        // preview spans.
        fronteraDeLaHoja = fronteraMs
        _estado.update { it.copy(repeticion = hoja, marcasEnElBuffer = hoja.marcas) }
        alCambiarLaRepeticion(hoja)
    }

    fun alCambiarLaRepeticion(hoja: EstadoDeLaRepeticion) {
        // Without a boundary the preview spans are empty.
        val frontera = fronteraDeLaHoja
        _estado.update {
            it.copy(
                repeticion = hoja,
                tramosDeLaPrevia = frontera?.let { f -> publisher.tramosDeLaPrevia(hoja.fragmento, f) }.orEmpty(),
            )
        }
    }

    /** Cierra la hoja y suelta el anillo si la hoja lo retenía. */
    fun alCerrarLaRepeticion() {
        _estado.update { it.copy(repeticion = null, tramosDeLaPrevia = emptyList()) }
        // The buffer is released only if the sheet retained it; the flag is then reset so it is
        // not released twice.
        if (laHojaRetiene) publisher.soltarElBuffer()
        laHojaRetiene = false
    }

    /** Pasa al aire el [fragmento] de la hoja: la hoja se cierra y el clip se arma bajo la cortina. */
    fun alEmitirLaRepeticion(fragmento: Fragmento) {
        // Without a boundary, no sheet was published and nothing happens. The takes are computed
        // with the boundary before the sheet is cleared.
        val frontera = fronteraDeLaHoja ?: return
        val tomas = publisher.tomasPara(fragmento, frontera)
        val retiene = laHojaRetiene
        // The retain flag is taken here and cleared, so a later close does not release the buffer
        // again; the coroutine gets soltarElBuffer instead.
        laHojaRetiene = false
        // Preparing is sealed before the coroutine starts, so the screen leaves live at once.
        aireActual = Aire.Preparando
        _estado.update { it.copy(repeticion = null, tramosDeLaPrevia = emptyList(), ultimaRepeticionEmitida = fragmento) }
        sellarEstado()
        actividad.lifecycleScope.launch {
            anunciarLaRepeticion(retiene, { emitirLasTomas(it) }, tomas, fragmento, publisher::soltarElBuffer)
        }
    }

    fun alVolverAlVivo() {
        actividad.lifecycleScope.launch {
            // volvioLaCamara may also run from the publisher's callback; its early return makes
            // the second call do nothing.
            publisher.volverAlVivo()
            volvioLaCamara()
        }
    }

    /** Cuenta hacia atrás lo que le queda al clip al aire. */
    fun alAvanzarElAire(ms: Long) {
        // Only a clip on air counts down, and it stops at zero: 3000 ms left minus 5000 gives 0.
        val aire = aireActual as? Aire.EnRepeticion ?: return
        aireActual = aire.copy(restanteMs = (aire.restanteMs - ms).coerceAtLeast(0L))
        sellarEstado()
    }

    private fun volvioLaCamara() {
        // aireActual goes back to live before the carousel redraw, so refreshEscena no longer
        // holds back the plate for a clip; the deferred shape and the seal come last.
        if (aireActual == Aire.EnVivo) return
        aireActual = Aire.EnVivo
        publicarElBadge(enRepeticion = false)
        encenderElCarrusel()
        aplicarLaFormaDiferida()
        sellarEstado()
    }

    private companion object {
        /** El marcador de una escena con cámara se dibuja sobre el cuadro entero. */
        val CUADRO_ENTERO = LugarEnElCuadro(0f, 0f, 1f, 1f)

        /** La dirección de ingesta de una plataforma, si un ajuste la cambia: más el nombre de la plataforma. */
        const val CLAVE_DE_INGESTA = "ingesta_"
        /**
         * The tick period, in milliseconds.
         */
        const val TIC_MS = 1_000L
        /**
         * The length of the replay sheet's timeline, in milliseconds.
         */
        const val LARGO_DEL_BUFFER_MS = 120_000L
        /**
         * The length of the fragment a new sheet starts with, at the end of the timeline.
         */
        const val FRAGMENTO_INICIAL_MS = 10_000L
    }
}
