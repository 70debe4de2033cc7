package com.briretix.tallycast.streaming

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceView
import android.view.View
import androidx.compose.ui.unit.Density
import androidx.core.content.ContextCompat
import com.briretix.tallycast.core.AjusteDeVideo
import com.briretix.tallycast.core.AumentosDeZoom
import com.briretix.tallycast.core.CajaDelCuadro
import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.EstadoConexion
import com.briretix.tallycast.core.LenteFisico
import com.briretix.tallycast.core.LugarEnElCuadro
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.Placa
import com.briretix.tallycast.core.PoliticaTermica
import com.briretix.tallycast.core.Salida
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.StreamProtocol
import com.briretix.tallycast.core.ZoomDelEquipo
import com.briretix.tallycast.estudio.AnilloDeSegmentos
import com.briretix.tallycast.estudio.Toma
import com.briretix.tallycast.ui.EscenaAlAire
import com.briretix.tallycast.ui.PlacaCompose
import com.briretix.tallycast.ui.estudio.Fragmento
import com.briretix.tallycast.ui.estudio.MarcaDeLaRepeticion
import com.briretix.tallycast.ui.estudio.TipoDeMarca
import com.briretix.tallycast.ui.estudio.TramoDeLaPrevia
import com.pedro.common.ConnectChecker
import com.pedro.encoder.CodecErrorCallback
import com.pedro.encoder.input.gl.render.filters.`object`.ImageFilterRender
import com.pedro.encoder.input.sources.audio.MicrophoneSource
import com.pedro.encoder.input.sources.audio.SilenceAudioSource
import com.pedro.encoder.input.sources.video.Camera2Source
import com.pedro.encoder.input.sources.video.VideoFileSource
import com.pedro.encoder.utils.CodecUtil
import com.pedro.encoder.utils.gl.TranslateTo
import com.pedro.library.base.recording.RecordController
import com.pedro.library.multiple.MultiStream
import com.pedro.library.multiple.MultiType
import com.pedro.library.util.streamclient.StreamBaseClient
import com.pedro.library.view.GlInterface
import com.pedro.library.view.OpenGlView
import com.pedro.library.view.RenderErrorCallback
import java.io.File
import java.io.FileDescriptor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Motor de transmisión sobre RootEncoder: emite a varias salidas a la vez, graba en
 * segmentos rotativos y arma la repetición del estudio desde ese anillo.
 */
class LivePublisher(private val context: Context) {

    var alCambiarLaMedidaDeLaPrevia: (() -> Unit)? = null
    internal val resolucionDeLaPrevia: CajaDelCuadro get() = medidaDeLaPrevia.medida()

    var alFallarUnaSalida: ((String, FalloDeEmision, String) -> Unit)? = null
    var alConectarUnaSalida: ((String) -> Unit)? = null

    var alVolverLaCamara: (() -> Unit)? = null

    var onFalloDelCodificador: ((String) -> Unit)? = null

    var isStreaming = false

    val isRecording: Boolean get() = grabandoElPartido

    val isSending: Boolean get() = isStreaming || isRecording

    val algunaAlAire: Boolean
        get() = salidas.any { it.estado == EstadoConexion.AL_AIRE }
    val estuvoAlAire: Boolean
        get() = salidas.any { it.estuvoAlAire }
    private var multiStream: MultiStream? = null
    private var previewView: OpenGlView? = null

    private val medidorDeAudio = MedidorDeAudio()
    private var fuenteCamara: Camera2Source? = null
    private var fuenteMicro: MicrophoneSource? = null
    private var microSilenciado = false

    private var zoomRecordado: Float = 1f
    private var rangoDeZoom: ClosedFloatingPointRange<Float>? = null

    /** Los aumentos que el equipo puede fijar (los lentes físicos). */
    private var aumentosDeZoom: List<Float> = emptyList()

    private var ultimoCarruselMontado: Bitmap? = null

    private var grabandoElPartido = false

    private var grabacionFd: FileDescriptor? = null

    private var anchoAceptado: Int? = null

    private var altoAceptado: Int? = null

    private var bitrateAceptadoBps: Int? = null

    private var bitrateTermicoBps: Int? = null

    /**
     * La medida con la que está abierta la previa; cada cambio se pasa a la
     * resolución de previa del render.
     */
    private val medidaDeLaPrevia = MedidaDeLaPrevia { ancho, alto ->
        multiStream?.glInterface?.setPreviewResolution(ancho, alto)
    }

    private val carpetaDeSegmentos by lazy { File(context.filesDir, CARPETA_DE_SEGMENTOS) }
    private val segmentosDelPartido = mutableListOf<String>()
    private var contadorDeSegmentos = 0

    private val relojDeSegmentos = ProgramadorDeHilos("segmentos")
    private val relojDelAire = ProgramadorDeHilos("aire")
    private val relojDeLaSonda = ProgramadorDeHilos("estudio-replay")

    private val maquina = MaquinaDelAire(MotorDeFuentesDelStream(), relojDelAire)
    private var anillo: AnilloDeSegmentos? = null
    private val salidas = mutableListOf<SalidaEnCurso>()
    /**
     * Keyed by URL with the output name as value, and synchronized because connection callbacks
     * write it.
     */
    private val terminadas = mutableMapOf<String, String>()

    var orientacion: Orientacion = Orientacion.POR_DEFECTO

    var calidad: CalidadDeVideo = CalidadDeVideo.POR_DEFECTO

    private val guardiaTermico = GuardiaTermico(context) { estado ->
        aplicarElCalor(estado)
    }

    private val hiloPrincipal = Handler(Looper.getMainLooper())

    private var rotacionSalida: Int = Orientacion.POR_DEFECTO.rotacion

    val tamanoDeSalida: CajaDelCuadro
        get() = CajaDelCuadro(anchoSalida, altoSalida)

    /**
     * Falls back to the nominal size until the encoder accepts one.
     */
    private val anchoSalida: Int
        get() = anchoAceptado ?: AjusteDeVideo.tamanoNominal(calidad, orientacion).first

    /** El alto con el que sale el video, después de que el equipo aceptara el tamaño. */
    private val altoSalida: Int
        get() = altoAceptado ?: AjusteDeVideo.tamanoNominal(calidad, orientacion).second

    private var clipUnido: File? = null
    private var onAir = false

    /** Si el render compone a través de la vista de previa (la app al frente). */
    var rendersThroughTheView = true

    private var desiredCarrusel: Bitmap? = null
    private var desiredCarruselLugar: LugarEnElCuadro? = null
    private var desiredCarruselOpacidad: Float = 1f
    private var carruselFilter: ImageFilterRender? = null

    private var desiredMarcador: Bitmap? = null
    private var desiredMarcadorLugar: LugarEnElCuadro? = null
    private var desiredMarcadorOpacidad: Float = 1f
    private var ultimoMarcador: Bitmap? = null
    private var ultimoMarcadorRecuadro: LugarEnElCuadro? = null
    private var ultimaMarcadorOpacidad: Float = -1f
    private var marcadorFilter: ImageFilterRender? = null

    internal val tieneMarcadorAlAire: Boolean get() = desiredMarcador != null
    internal val opacidadDelMarcadorAlAire: Float get() = desiredMarcadorOpacidad
    internal val recuadroDelMarcadorAlAire: LugarEnElCuadro? get() = desiredMarcadorLugar

    private var desiredBadge: Bitmap? = null
    private var badgeFilter: ImageFilterRender? = null

    private var placaPedida: PlacaPedida? = null
    private var cuadroCompuesto: Bitmap? = null

    private var placaFilter: ImageFilterRender? = null

    private val hayUnaPlacaAlAire: Boolean
        get() = placaPedida != null || cuadroCompuesto != null

    val estados: List<Salida>
        get() = salidas.map { Salida(it.nombre, it.estado, it.enlace) }

    val nivelDelMicro: StateFlow<Float> get() = medidorDeAudio.nivel

    val publicacionesTerminadas: List<String>
        get() = synchronized(terminadas) { terminadas.values.toList() }

    fun publicacionTerminada(url: String): Boolean =
        synchronized(terminadas) { terminadas.containsKey(url) }

    /** Devuelve (vivas, terminadas): las publicaciones que el servidor dio por cerradas van aparte. */
    fun separarTerminadas(salidas: List<SalidaEmision>): Pair<List<SalidaEmision>, List<SalidaEmision>> {
        // partition puts the matches first; they are swapped so the live outputs come first.
        val (afuera, vivas) = salidas.partition { publicacionTerminada(it.endpoint.url) }
        return vivas to afuera
    }

    val hasPreview: Boolean get() = previewView != null

    val previaViva: Boolean get() = multiStream?.isOnPreview == true

    private val filterHost: GlInterface? get() = multiStream?.glInterface

    /**
     * The delay doubles per attempt and the shift is clamped to 0..4: attempts 0,1,2,3 give 1000,
     * 2000, 4000, 8000 ms. Attempt 4 and above would give 16000, which is capped to 15000.
     * Negative counts act as 0.
     */
    private fun demoraDelReintento(intentos: Int): Long =
        (REINTENTO_BASE_MS shl intentos.coerceIn(0, 4)).coerceAtMost(REINTENTO_MAXIMO_MS)

    private var inicioAlAireMs: Long? = null

    internal fun fronteraDeLaRepeticion(): Long? = anillo?.fronteraMs()

    internal fun retenerElBuffer() {
        anillo?.retener()
    }

    internal fun soltarElBuffer() {
        val anillo = anillo ?: return
        anillo.soltar(anillo.fronteraMs() ?: 0L)
    }

    /**
     * Fragment times are on the sheet clock (0..largoMs), and the ring works in elapsedRealtime.
     * piso maps one onto the other. Example: frontera 500000 and largo 120000 give piso 380000, so
     * a fragment 30000..10000 (reversed order is accepted) becomes 390000..410000.
     */
    internal fun tomasPara(fragmento: Fragmento, fronteraMs: Long): List<Toma> {
        val anillo = anillo ?: return emptyList()
        val piso = fronteraMs - anillo.largoMs
        val desde = min(fragmento.inicioMs, fragmento.finMs) + piso
        val hasta = max(fragmento.inicioMs, fragmento.finMs) + piso
        return anillo.tomasPara(Fragmento(desde, hasta))
    }

    /** Los tramos de la repetición en el reloj de la hoja, para la previa. */
    internal fun tramosDeLaPrevia(fragmento: Fragmento, fronteraMs: Long): List<TramoDeLaPrevia> {
        val anillo = anillo ?: return emptyList()
        val piso = fronteraMs - anillo.largoMs
        val desde = min(fragmento.inicioMs, fragmento.finMs) + piso
        val hasta = max(fragmento.inicioMs, fragmento.finMs) + piso
        return anillo.tomasPara(Fragmento(desde, hasta)).tomasEnElRelojDeLaHoja(piso)
    }

    /** El tramo del buffer que se puede marcar ahora mismo. */
    internal fun disponibleParaLaRepeticion(fronteraMs: Long): LongRange? {
        val anillo = anillo ?: return null
        val primero = anillo.segmentos().firstOrNull() ?: return null
        val piso = fronteraMs - anillo.largoMs
        // The part of the sheet that actually has footage. Example: piso 380000 and the first
        // segment starting at 400000 give 20000..120000. An older segment clamps to 0, and an
        // empty ring returns null.
        return (primero.desdeMs - piso).coerceIn(0L, anillo.largoMs)..anillo.largoMs
    }

    /** Las marcas vigentes, ya en el tiempo de la hoja. */
    internal fun marcasDeLaRepeticion(fronteraMs: Long): List<MarcaDeLaRepeticion> {
        val anillo = anillo ?: return emptyList()
        val piso = fronteraMs - anillo.largoMs
        // Marks are shifted onto the sheet clock, and any mark outside 0..largoMs is dropped.
        return anillo.marcasVigentes(fronteraMs)
            .map { it.copy(enMs = it.enMs - piso) }
            .filter { it.enMs in 0..anillo.largoMs }
    }

    /** Pone una marca justo en el cuadro que sale al aire. */
    internal fun marcarParaLaRepeticion(tipo: TipoDeMarca) {
        anillo?.marcar(SystemClock.elapsedRealtime(), tipo)
    }

    /** Lleva los tramos al aire, uno tras otro. */
    suspend fun emitirLaRepeticion(tomas: List<Toma>): Boolean {
        // Each take becomes offsets inside its segment file. A take that starts before its segment
        // clamps to 0.
        val tramos = tomas.map { toma ->
            Tramo(
                toma.segmento.nombre,
                (toma.desdeMs - toma.segmento.desdeMs).coerceAtLeast(0L),
                (toma.hastaMs - toma.segmento.desdeMs).coerceAtLeast(0L),
            )
        }
        val t0 = SystemClock.elapsedRealtime()
        val paraElAire = unirLosTramos(tramos)
        val t1 = SystemClock.elapsedRealtime()
        val entro = withContext(relojDelAire.despachador) {
            maquina.emitir(paraElAire)
        }
        val t2 = SystemClock.elapsedRealtime()
        Log.i(
            TAG_REPLAY,
            "latencia: ida union=${t1 - t0}ms cambio=${t2 - t1}ms total=${t2 - t0}ms " +
                "tramos=${tramos.size} entro=$entro"
        )
        return entro
    }

    /**
     * Arma los tramos en un solo archivo si la marca parte en dos o más; si no se
     * puede, se emiten sueltos.
     */
    private suspend fun unirLosTramos(tramos: List<Tramo>): List<Tramo> {
        // Zero or one tramo needs no joining and goes out as is.
        if (tramos.size <= 1) return tramos
        return withContext(Dispatchers.IO) {
            runCatching {
                val carpeta = File(context.cacheDir, CARPETA_DE_LA_REPETICION).apply { mkdirs() }
                val salida = File(carpeta, "clip-${System.currentTimeMillis()}.mp4")
                val fd = ParcelFileDescriptor.open(
                    salida,
                    ParcelFileDescriptor.MODE_CREATE or
                        ParcelFileDescriptor.MODE_TRUNCATE or
                        ParcelFileDescriptor.MODE_READ_WRITE,
                )
                // The descriptor is closed by use before the result is checked, whatever
                // concatenar returns.
                val resultado = fd.use {
                    ConcatenadorDeSegmentos().concatenar(
                        tramos.map { ConcatenadorDeSegmentos.Corte(it.ruta, it.desdeMs, it.hastaMs) },
                        it.fileDescriptor,
                    )
                }
                if (!resultado.entro) {
                    salida.delete()
                    tramos
                } else {
                    // The joined tramo keeps the first tramo's start offset and spans the summed
                    // lengths. Example: 2000..6000 and 0..3000 give 2000..9000.
                    val inicio = tramos.first().desdeMs
                    val largo = tramos.sumOf { (it.hastaMs - it.desdeMs).coerceAtLeast(0L) }
                    Log.i(
                        TAG,
                        "repeticion: ${tramos.size} tramos unidos en ${salida.name} (${resultado.largoMs} ms)"
                    )
                    // Only one joined clip is kept on disk; the previous one is deleted before
                    // this one takes its place.
                    borrarElClipUnido()
                    clipUnido = salida
                    listOf(Tramo(salida.absolutePath, inicio, inicio + largo))
                }
            }.onFailure {
                Log.w(TAG, "repeticion: no pude unir los tramos, se emiten sueltos", it)
            }.getOrDefault(tramos)
        }
    }

    private fun borrarElClipUnido() {
        val viejo = clipUnido ?: return
        clipUnido = null
        runCatching { viejo.delete() }
    }

    /** Vuelve al vivo. */
    suspend fun volverAlVivo() {
        // The joined clip is deleted only after the air has switched back, so the file is not
        // removed while the engine may still be reading it.
        withContext(relojDelAire.despachador) { maquina.volverAlVivo() }
        borrarElClipUnido()
    }

    val saludDeLaEmision: SaludDeLaEmision
        get() {
            val inicio = inicioAlAireMs
            // Counted on the wall clock from the first successful connection. The clamp keeps a
            // clock stepped backwards from giving negative seconds.
            val segundos = if (inicio != null) {
                ((System.currentTimeMillis() - inicio) / 1000L).coerceAtLeast(0L)
            } else {
                0L
            }
            return SaludDeLaEmision(segundos, bitrateReportadoBps, fpsReportado)
        }

    private fun avisarEnElHiloPrincipal(aviso: () -> Unit) {
        // Connection callbacks may come from other threads. Listeners always run on the main
        // thread, directly when already there and otherwise through the main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) aviso() else relojDeReintentos.post { aviso() }
    }

    internal fun registrarFallo(
        salida: SalidaEnCurso,
        motivo: String?,
        cuadrosEnviados: Long = salida.cuadrosDelCliente(),
    ): FalloDeEmision {
        val fallo = salida.fallo(motivo, cuadrosEnviados)
        // A publication the server ended is recorded by URL, its client retries are set to 0 and
        // its watcher is cancelled. Every other failure asks for a retry.
        if (fallo == FalloDeEmision.PUBLICACION_TERMINADA) {
            synchronized(terminadas) { terminadas[salida.endpoint.url] = salida.nombre }
            runCatching { salida.cliente?.setReTries(0) }
            cancelarElReintentoDe(salida)
            Log.e(TAG, "conexion: la publicacion de ${salida.nombre} ya no existe; no se reintenta")
        } else {
            pedirReintento(salida, motivo)
        }
        return fallo
    }

    private fun pedirReintento(salida: SalidaEnCurso, motivo: String?) {
        if (!salida.reintenta) return
        val cliente = salida.cliente ?: return
        // The delay uses the attempt count from before reintentando records this attempt.
        val demora = demoraDelReintento(salida.intentos)
        salida.reintentando(motivo)
        // If asking the client fails, pedido is false but the watcher below is still armed, so
        // another attempt follows after REINTENTO_MAXIMO_MS + VIGILANCIA_MS.
        val pedido = runCatching {
            cliente.setReTries(REINTENTOS_DEL_CLIENTE)
            cliente.reTry(demora, motivo ?: "reconexion")
        }.onFailure {
            Log.w(TAG, "conexion: no pude pedir el reintento de ${salida.nombre}", it)
        }.getOrDefault(false)
        Log.w(
            TAG,
            "conexion: ${salida.nombre} reintenta en ${demora}ms (intento ${salida.intentos}) pedido=$pedido"
        )
        vigilarElReintento(salida)
    }

    /**
     * Si la salida sigue sin volver al aire pasado el plazo, se pide otro reintento. El plazo pasa
     * la demora más larga, así el vigilante no pisa un reintento que todavía espera su turno.
     */
    private fun vigilarElReintento(salida: SalidaEnCurso) {
        cancelarElReintentoDe(salida)
        val vigilante = Runnable {
            // The watcher removes itself from the map before deciding, so cancelarElReintentoDe
            // never tries to remove a runnable that has already run.
            synchronized(reintentosProgramados) { reintentosProgramados.remove(salida) }
            if (!salida.reintenta || multiStream == null) return@Runnable
            if (salida.estado != EstadoConexion.AL_AIRE) pedirReintento(salida, salida.motivo)
        }
        synchronized(reintentosProgramados) { reintentosProgramados[salida] = vigilante }
        relojDeReintentos.postDelayed(vigilante, REINTENTO_MAXIMO_MS + VIGILANCIA_MS)
    }

    private fun cancelarElReintentoDe(salida: SalidaEnCurso) {
        val vigilante = synchronized(reintentosProgramados) { reintentosProgramados.remove(salida) }
        vigilante?.let { relojDeReintentos.removeCallbacks(it) }
    }

    private fun cancelarLosReintentos() {
        synchronized(reintentosProgramados) {
            reintentosProgramados.values.forEach { relojDeReintentos.removeCallbacks(it) }
            reintentosProgramados.clear()
        }
    }

    /**
     * @param preview superficie de la vista previa; fuera del modo prueba tiene que ser
     * la [OpenGlView] del motor.
     */
    suspend fun start(destinos: List<SalidaEmision>, preview: SurfaceView) {
        require(destinos.isNotEmpty()) { "no hay destinos a los que emitir" }
        destinos.forEach { emision ->
            require(emision.endpoint.isValid()) { "url y protocolo no coinciden: ${emision.endpoint.url}" }
        }
        stop()
        salidas.clear()
        destinos.forEach { emision ->
            salidas += SalidaEnCurso(emision.nombre, emision.endpoint, emision.enlace)
        }
        val rtmp = mutableListOf<ConnectChecker>()
        val rtsp = mutableListOf<ConnectChecker>()
        val srt = mutableListOf<ConnectChecker>()
        val udp = mutableListOf<ConnectChecker>()
        val contador = mutableMapOf<MultiType, Int>()
        val indices = mutableListOf<Pair<MultiType, Int>>()

        // Each output gets its index within its own protocol list, in destination order. For
        // example RTMP, SRT, RTMP gives (RTMP,0), (SRT,0), (RTMP,1). The filler connector is
        // appended to the RTMP list after these, so no output index reaches it, and indices stays
        // aligned with salidas for the startStream loop.
        salidas.forEach { salida ->
            val type = multiTypeOf(salida.endpoint.protocol)
            val idx = contador.getOrDefault(type, 0)
            contador[type] = idx + 1
            val listaClientes = when (type) {
                MultiType.RTMP -> rtmp
                MultiType.RTSP -> rtsp
                MultiType.SRT -> srt
                else -> udp
            }
            listaClientes.add(ChequeoDeSalida(salida))
            indices += (type to idx)
        }
        // Observador de relleno: no corresponde a ninguna salida.
        rtmp += conectorDeRelleno

        // Modo prueba: la emisión sale del archivo y no usa la vista.
        if (fuenteDePrueba) {
            arrancarDesdeElArchivo(rtmp, rtsp, srt, udp, destinos, indices)
            return
        }

        val vista = preview as? OpenGlView
            ?: throw IllegalArgumentException("el preview debe ser la vista del motor")

        val camara = Camera2Source(context)
        val micro = MicrophoneSource(MediaRecorder.AudioSource.MIC)
        micro.setAudioEffect(medidorDeAudio)
        val stream = MultiStream(
            context,
            rtmp.toTypedArray(),
            rtsp.toTypedArray(),
            srt.toTypedArray(),
            udp.toTypedArray(),
            camara,
            micro
        )
        // Before multiStream is assigned, teardownRtmp cannot see this stream, so the catch
        // releases it here. After assignment, teardownRtmp releases it, so the catch skips the
        // local release and the stream is not released twice.
        var asignado = false
        try {
            if (!prepararVideo(stream)) throw IllegalStateException("el codificador rechazo la configuracion de video")
            runCatching { stream.setFpsListener { fps -> fpsReportado = fps } }
                .onFailure { Log.w(TAG, "video: el equipo no informa los fps", it) }
            stream.prepareAudio(AUDIO_SAMPLE_RATE_CAMARA, AUDIO_ESTEREO, AUDIO_BITRATE_CAMARA)
            // The sources must be set before abrirVistaPrevia, because it calls
            // leerElZoomDelEquipo, which reads fuenteCamara; set later, the zoom range would come
            // from a previous camera or stay empty.
            fuenteCamara = camara
            fuenteMicro = micro
            // Opens the preview before multiStream is assigned, so a failure here is still handled
            // by the local release in the catch.
            abrirVistaPrevia(stream, vista)
            multiStream = stream
            previewView = vista
            asignado = true
            vigilar({ callback -> stream.setEncoderErrorCallback(callback) }, stream.glInterface)

            salidas.forEachIndexed { index, salida ->
                val (type, idx) = indices[index]
                dejarReintentos(salida) { stream.getStreamClient(type, idx) }
                stream.startStream(type, idx, urlPara(salida.endpoint))
            }

            // onAir must be true before applyComposition, because every apply step returns early
            // while it is false.
            onAir = true
            applyComposition()
        } catch (t: Throwable) {
            // Un arranque caído a mitad se deshace entero y se vuelve a la previa.
            if (!asignado) {
                runCatching { stream.release() }
                    .onFailure { Log.w(TAG, "emision: no pude soltar el motor a medio armar", it) }
            }
            teardownRtmp()
            // teardownRtmp cleared previewView, so prepare goes on to rebuild a camera preview. In
            // test mode or without camera permission it builds nothing.
            runCatching { prepare(vista) }
                .onFailure { Log.w(TAG, "emision: no pude rearmar la previa tras el fallo", it) }
            throw t
        }
        // Reached only when every output started. Camera toggles, mute and zoom go to the sources
        // of this session, and the replay ring starts on the new engine.
        encenderPalancasDeCamara(camara)
        isStreaming = true
        aplicarMicro()
        aplicarZoom()
        empezarElAnillo()
    }

    /** Enciende la estabilización óptica, la de video y los fps dinámicos, si el equipo los admite. */
    private fun encenderPalancasDeCamara(fuente: Camera2Source) {
        runCatching { fuente.enableOpticalVideoStabilization() }
            .onSuccess { loguearPalanca("estabilización óptica", it) }
            .onFailure { Log.w(TAG, "video: el equipo no enciende la estabilización óptica", it) }

        runCatching { fuente.enableVideoStabilization() }
            .onSuccess { loguearPalanca("estabilización de video", it) }
            .onFailure { Log.w(TAG, "video: el equipo no enciende la estabilización de video", it) }

        runCatching { fuente.setDynamicFps(true) }
            .onSuccess { Log.i(TAG, "video: fps dinámicos encendidos") }
            .onFailure { Log.w(TAG, "video: el equipo no admite fps dinámicos", it) }
    }

    private fun loguearPalanca(nombre: String, encendida: Boolean) {
        if (encendida) Log.i(TAG, "video: $nombre encendida")
        else Log.w(TAG, "video: el equipo no enciende la $nombre")
    }

    /** Engancha los avisos de fallo del codificador y del render. */
    private fun vigilar(conectarCodificador: (CodecErrorCallback) -> Unit, renderizador: GlInterface?) {
        conectarCodificador(object : CodecErrorCallback {
            override fun onCodecError(type: CodecUtil.CodecTypeError, e: MediaCodec.CodecException) {
                avisarFalloDelCodificador("codec: ${type.name} ${e.message}", e)
            }

            override fun onEncodeError(type: CodecUtil.CodecTypeError, e: IllegalStateException): Boolean {
                avisarFalloDelCodificador("encode: ${type.name} ${e.message}", e)
                return false
            }
        })
        runCatching {
            renderizador?.setRenderErrorCallback(object : RenderErrorCallback {
                override fun onRenderError(error: RuntimeException) {
                    avisarFalloDelCodificador("render: ${error.message}", error)
                }
            })
        }
    }

    private fun avisarFalloDelCodificador(detalle: String, error: Throwable) {
        Log.e(TAG, "motor: fallo del codificador ($detalle)", error)
        onFalloDelCodificador?.invoke(detalle)
    }

    /**
     * The client is stored on the output so registrarFallo and pedirReintento can reach it. If
     * getting it fails, cliente stays null and pedirReintento does nothing for that output.
     */
    private fun dejarReintentos(salida: SalidaEnCurso, cliente: () -> StreamBaseClient) {
        runCatching {
            val client = cliente()
            salida.cliente = client
            client.setReTries(REINTENTOS_DEL_CLIENTE)
        }.onFailure {
            Log.w(TAG, "no pude dejar reintentos en ${salida.nombre}", it)
        }
    }

    /** Modo prueba: emite desde el video de prueba en vez de la cámara. */
    private fun arrancarDesdeElArchivo(
        rtmp: List<ConnectChecker>,
        rtsp: List<ConnectChecker>,
        srt: List<ConnectChecker>,
        udp: List<ConnectChecker>,
        destinos: List<SalidaEmision>,
        indices: List<Pair<MultiType, Int>>,
    ) {
        val archivo = archivoDePrueba()
        require(archivo.exists()) { "modo prueba: falta el video de prueba en ${archivo.absolutePath}" }
        val fuente = VideoFileSource(context, Uri.fromFile(archivo), FUENTE_EN_BUCLE)
        val stream = MultiStream(
            context,
            rtmp.toTypedArray(),
            rtsp.toTypedArray(),
            srt.toTypedArray(),
            udp.toTypedArray(),
            fuente,
            SilenceAudioSource()
        )
        // Assigned before it is prepared so the catch's teardownRtmp can release it.
        multiStream = stream
        try {
            if (!prepararVideoDeArchivo(stream)) {
                throw IllegalStateException("el codificador rechazo la configuracion de video del archivo")
            }
            stream.prepareAudio(AUDIO_SAMPLE_RATE, AUDIO_ESTEREO, AUDIO_BITRATE_BPS)
            salidas.forEachIndexed { index, salida ->
                val (type, idx) = indices[index]
                dejarReintentos(salida) { stream.getStreamClient(type, idx) }
                stream.startStream(type, idx, urlPara(salida.endpoint))
            }
            onAir = true
            applyComposition()
        } catch (t: Throwable) {
            teardownRtmp()
            throw t
        }
        // Test mode starts neither the replay ring nor the mic, zoom and camera toggles.
        // startRecord refuses to run in this mode.
        isStreaming = true
        Log.i(TAG, "prueba: emitiendo desde el ARCHIVO ${archivo.absolutePath} (no la camara)")
    }

    private fun prepararVideoDeArchivo(stream: MultiStream): Boolean {
        // The encoder always gets the long side first and the short side second; the rotation
        // carries the orientation. A 1080x1920 portrait size is prepared as 1920x1080 with
        // orientacion.rotacion.
        for ((ancho, alto) in AjusteDeVideo.tamanosDeSalida(calidad, orientacion)) {
            val aceptado = stream.prepareVideo(
                max(ancho, alto),
                min(ancho, alto),
                calidad.bitratePara(ancho, alto),
                FPS,
                IFRAME_INTERVAL_SECONDS,
                orientacion.rotacion,
                PERFIL_DE_VIDEO,
                NIVEL_DE_VIDEO,
            )
            if (aceptado) {
                anchoAceptado = ancho
                altoAceptado = alto
                rotacionSalida = orientacion.rotacion
                empezarAVigilarElCalor(calidad.bitratePara(ancho, alto))
                Log.i(
                    TAG,
                    "prueba: video del archivo sale ${ancho}x$alto a ${calidad.bitrateBps} bps, giro ${orientacion.rotacion}"
                )
                return true
            }
        }
        return false
    }

    private fun archivoDePrueba(): File = File(context.filesDir, NOMBRE_VIDEO_DE_PRUEBA)

    private val conectorDeRelleno = object : ConnectChecker {
        override fun onConnectionStarted(url: String) {}
        override fun onConnectionSuccess() {}
        override fun onConnectionFailed(reason: String) {}
        override fun onDisconnect() {}
        override fun onAuthError() {}
        override fun onAuthSuccess() {}
    }

    @Volatile
    private var fpsReportado: Int? = null

    /** El observador de conexión de cada salida. */
    private inner class ChequeoDeSalida(private val salida: SalidaEnCurso) : ConnectChecker {
        override fun onConnectionStarted(url: String) {
            Log.i(TAG, "conexion: empezada ${salida.nombre}")
            salida.estado = EstadoConexion.CONECTANDO
        }

        override fun onConnectionSuccess() {
            Log.i(TAG, "conexion: exitosa ${salida.nombre}")
            salida.conexionEstablecida()
            // Set only by the first output to connect in a session, and cleared in teardownRtmp.
            if (inicioAlAireMs == null) inicioAlAireMs = System.currentTimeMillis()
            avisarEnElHiloPrincipal { alConectarUnaSalida?.invoke(salida.nombre) }
        }

        /**
         * The failure is classified, and a retry requested when one applies, before listeners hear
         * of it.
         */
        override fun onConnectionFailed(reason: String) {
            val fallo = registrarFallo(salida, reason)
            Log.e(TAG, "conexion: fallo ${salida.nombre} -> $reason (${fallo.name})")
            avisarEnElHiloPrincipal { alFallarUnaSalida?.invoke(salida.nombre, fallo, reason) }
        }

        override fun onDisconnect() {
            Log.i(TAG, "conexion: desconectada ${salida.nombre}")
            salida.desconectada()
        }

        /**
         * Only marks the state. No retry is requested from here.
         */
        override fun onAuthError() {
            salida.estado = EstadoConexion.SIN_CONEXION
        }

        override fun onAuthSuccess() {}

        override fun onNewBitrate(bitrate: Long) {
            // Zero or negative reports are ignored, so the last positive bitrate stays.
            if (bitrate > 0) bitrateReportadoBps = bitrate
        }
    }

    private var bitrateReportadoBps: Long? = null

    /**
     * An exhaustive when over the protocols: each new StreamProtocol needs its mapping here and in
     * urlPara.
     */
    private fun multiTypeOf(protocol: StreamProtocol): MultiType = when (protocol) {
        StreamProtocol.RTMP -> MultiType.RTMP
        StreamProtocol.SRT -> MultiType.SRT
    }

    private fun urlPara(endpoint: StreamEndpoint): String = when (endpoint.protocol) {
        StreamProtocol.RTMP -> endpoint.url
        StreamProtocol.SRT -> srtUrl(endpoint)
    }

    fun startRecord(fd: FileDescriptor) {
        if (fuenteDePrueba) {
            throw IllegalStateException("modo prueba: la grabación no está disponible mientras se emite desde el archivo")
        }
        // Sin emisión en curso se arma el motor de cámara de cero.
        if (multiStream == null || !isStreaming) {
            val vista = previewView
                ?: throw IllegalStateException("todavía no hay cámara para grabar")
            teardownRtmp()
            armarPipelineDeCamara(vista)
        }

        // The flag is set before the ring starts so the ring's eviction callback keeps the files
        // instead of deleting them.
        grabacionFd = fd
        grabandoElPartido = true
        segmentosDelPartido.clear()
        // The recording starts with whatever the ring already holds, so it includes the buffered
        // past.
        anillo?.segmentos()?.forEach { segmentosDelPartido += it.nombre }
        // Only when there was no ring yet: onAir is turned on so overlays are composed into the
        // recording.
        if (anillo == null) {
            empezarElAnillo()
            onAir = true
            applyComposition()
        }
    }

    /** Prueba los tamaños de salida en orden hasta que el codificador acepta uno. */
    private fun prepararVideo(stream: MultiStream): Boolean {
        // Sizes are tried in order and the first one the encoder accepts wins. That size then
        // drives tamanoDeSalida, the placa bitmaps and the fallback segment metadata.
        val (nominalAncho, nominalAlto) = AjusteDeVideo.tamanoNominal(calidad, orientacion)
        for ((ancho, alto) in AjusteDeVideo.tamanosDeSalida(calidad, orientacion)) {
            val aceptado = stream.prepareVideo(
                max(ancho, alto),
                min(ancho, alto),
                calidad.bitratePara(ancho, alto),
                FPS,
                IFRAME_INTERVAL_SECONDS,
                orientacion.rotacion,
                PERFIL_DE_VIDEO,
                NIVEL_DE_VIDEO,
            )
            if (aceptado) {
                anchoAceptado = ancho
                altoAceptado = alto
                rotacionSalida = orientacion.rotacion
                // The thermal baseline is the bitrate for the size actually accepted, not the
                // nominal one.
                empezarAVigilarElCalor(calidad.bitratePara(ancho, alto))
                if (ancho == nominalAncho && alto == nominalAlto) {
                    Log.i(TAG, "video: sale ${ancho}x$alto a ${calidad.bitrateBps} bps, giro ${orientacion.rotacion}")
                } else {
                    Log.i(TAG, "video: el equipo no aguanta ${nominalAncho}x$nominalAlto, sale ${ancho}x$alto a ${calidad.bitrateBps} bps")
                }
                return true
            }
        }
        return false
    }

    /** Arma el vigilante sobre el bitrate para el nivel que el equipo aceptó. */
    private fun empezarAVigilarElCalor(aceptado: Int) {
        // Both start equal, so a thermal state that maps back to the accepted bitrate sends
        // nothing.
        bitrateAceptadoBps = aceptado
        bitrateTermicoBps = aceptado
    }

    private fun aplicarElCalor(estado: Int) {
        // Does nothing until a video size is accepted, or after the engine is released.
        val aceptado = bitrateAceptadoBps ?: return
        val stream = multiStream ?: return
        val pedido = PoliticaTermica.bitratePara(aceptado, estado)
        // The same bitrate is not sent twice. bitrateTermicoBps changes only on success, so a
        // failed change is tried again on the next thermal state.
        if (pedido == bitrateTermicoBps) return

        runCatching { stream.setVideoBitrateOnFly(pedido) }
            .onSuccess {
                bitrateTermicoBps = pedido
                Log.i(TAG, "calor: estado $estado, bitrate $pedido bps (aceptado $aceptado)")
            }
            .onFailure { Log.w(TAG, "calor: no pude bajar el bitrate a $pedido bps", it) }
    }

    /** Arranca la previa del motor sobre la superficie de la vista, con la medida que ya tenga. */
    private fun abrirVistaPrevia(stream: MultiStream, vista: SurfaceView) {
        // Before layout, width and height are 0. The output size is then used long side first:
        // output 1080x1920 opens at 1920x1080.
        val (ancho, alto) = medidaDeLaVista(vista)
        stream.startPreview(vista.holder.surface, ancho, alto)
        medidaDeLaPrevia.recordar(ancho, alto)
        leerElZoomDelEquipo()
    }

    /** El tamaño con el que conviene abrirla: el real si ya se dibujó, el de la salida si no. */
    private fun medidaDeLaVista(vista: View): Pair<Int, Int> {
        val ancho = if (vista.width > 0) vista.width else max(anchoSalida, altoSalida)
        val alto = if (vista.height > 0) vista.height else min(anchoSalida, altoSalida)
        return ancho to alto
    }

    /** La vista avisa de cada cambio de tamaño. */
    internal fun reMedirLaPrevia(ancho: Int, alto: Int): Boolean {
        // False without an engine. The listener is told only when the size actually changed.
        if (multiStream == null) return false
        val cambio = medidaDeLaPrevia.alCambiarElTamano(ancho, alto)
        if (cambio) alCambiarLaMedidaDeLaPrevia?.invoke()
        return cambio
    }

    /** Silencia (o reactiva) el micro de la emisión. */
    fun silenciarMicro(silenciado: Boolean): Boolean {
        // Returns the stored wish, not whether the mic accepted it.
        microSilenciado = silenciado
        aplicarMicro()
        return microSilenciado
    }

    /** Aplica el estado recordado al medidor y al micro vivo. */
    private fun aplicarMicro() {
        // The meter follows the wish even when there is no live mic.
        medidorDeAudio.silenciar(microSilenciado)
        val fuente = fuenteMicro ?: return
        runCatching {
            if (microSilenciado) fuente.mute() else fuente.unMute()
        }.onFailure {
            Log.e(TAG, "micro: no pude ${if (microSilenciado) "silenciar" else "activar"} la emision", it)
        }
    }

    /** Lo que el equipo admite en zoom, y a cuánto lo lleva el motor. */
    val zoomDelEquipo: ZoomDelEquipo
        get() {
            val rango = rangoDeZoom ?: return ZoomDelEquipo(actual = zoomRecordado)
            return ZoomDelEquipo(rango.start, rango.endInclusive, aumentoDelMotor(), aumentosDeZoom)
        }

    /** Solo con la cámara al aire el motor tiene un aumento que contar; si no, el recordado. */
    private fun aumentoDelMotor(): Float {
        // While a clip is on air the camera is not the engine's source, so the remembered zoom is
        // reported.
        val camara = fuenteCamara?.takeIf { maquina.fuente == FuenteDelAire.CAMARA }
            ?: return zoomRecordado
        return runCatching { camara.getZoom() }.getOrNull() ?: zoomRecordado
    }

    /** Fija el zoom, acotado al rango del equipo. */
    fun fijarZoom(aumento: Float): ZoomDelEquipo {
        zoomRecordado = recortarAlRango(aumento)
        aplicarZoom()
        return zoomDelEquipo
    }

    /** Lleva el zoom recordado a la cámara viva, si la hay y si sale al aire. */
    private fun aplicarZoom() {
        // During a clip the zoom is only remembered. ponerCamara applies it when the camera comes
        // back.
        val camara = fuenteCamara?.takeIf { maquina.fuente == FuenteDelAire.CAMARA } ?: return
        runCatching { camara.setZoom(zoomRecordado) }
            .onFailure { Log.w(TAG, "zoom: no pude fijar ${zoomRecordado}x", it) }
        // Reads the zoom back after setting it, so the remembered value is the one the device
        // actually took.
        zoomRecordado = runCatching { camara.getZoom() }.getOrDefault(zoomRecordado)
    }

    private fun recortarAlRango(aumento: Float): Float {
        // NaN, infinite, zero or negative values keep the previous zoom. With no known range the
        // value passes through unclamped.
        if (!aumento.isFinite() || aumento <= 0f) return zoomRecordado
        val rango = rangoDeZoom ?: return aumento
        return aumento.coerceIn(rango.start, rango.endInclusive)
    }

    /** Lee el rango de zoom de la cámara y los aumentos que ofrecen sus lentes. */
    private fun leerElZoomDelEquipo() {
        val camara = fuenteCamara ?: return
        // Un rango no finito o invertido se descarta.
        val rango = runCatching { camara.getZoomRange() }
            .getOrNull()
            ?.takeIf { it.lower.isFinite() && it.upper.isFinite() && it.upper >= it.lower }
        rangoDeZoom = rango?.let { it.lower..it.upper }
        val ratios = runCatching { ratiosDeLosLentes(camara) }
            .onFailure { Log.w(TAG, "zoom: no pude leer los lentes del equipo", it) }
            .getOrDefault(emptyList())
        // Offered zoom steps exist only when a valid range was read.
        aumentosDeZoom = rango?.let {
            AumentosDeZoom.aumentosOfrecibles(it.lower, it.upper, ratios)
        }.orEmpty()
    }

    /**
     * Los lentes del equipo, como multiplicaciones de zoom: desde las focales de la cámara
     * lógica si no expone físicas, o relativos al lente de sensor más grande si las expone.
     */
    private fun ratiosDeLosLentes(camara: Camera2Source): List<Float> {
        val logicas = runCatching { caracteristicasDe(camara) }.getOrNull() ?: return emptyList()

        val focales = logicas.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
            ?: return emptyList()

        // The first positive, finite focal length is the reference for the ratios.
        val focalPrincipal = focales.firstOrNull { it.isFinite() && it > 0f } ?: return emptyList()

        val fisicos = lentesFisicos(logicas)
        if (fisicos.isEmpty()) {
            return AumentosDeZoom.ratiosDesdeFocales(focales.toList(), focalPrincipal)
        }
        // Physical lenses are measured against the one with the largest sensor diagonal.
        val principal = fisicos.maxByOrNull { it.diagonal } ?: fisicos.first()
        return AumentosDeZoom.ratiosRelativos(fisicos, principal)
    }

    @Throws(CameraAccessException::class)
    private fun caracteristicasDe(camara: Camera2Source): CameraCharacteristics {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        return manager.getCameraCharacteristics(camara.getCurrentCameraId())
    }

    /** Lo que el equipo expone como cámaras físicas; vacío si no expone ninguna o no contesta. */
    private fun lentesFisicos(logicas: CameraCharacteristics): List<LenteFisico> {
        // physicalCameraIds exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return emptyList()
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            ?: return emptyList()
        return runCatching {
            // A physical camera missing a focal length or a sensor size is skipped, not treated as
            // an error.
            logicas.physicalCameraIds.mapNotNull { id ->
                val c = manager.getCameraCharacteristics(id)
                val focal = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    ?.firstOrNull { it.isFinite() && it > 0f }
                    ?: return@mapNotNull null
                val tamano = c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                    ?: return@mapNotNull null
                LenteFisico(focal, tamano.width, tamano.height)
            }
        }.onFailure { Log.w(TAG, "zoom: no pude leer los lentes del equipo", it) }.getOrDefault(emptyList())
    }

    /**
     * Closes the replay ring as well, whether or not a stream continues. onAir stays true only
     * while streaming.
     */
    suspend fun stopRecord(): Boolean {
        val rutas = cerrarElAnillo()
        onAir = isStreaming
        return withContext(Dispatchers.IO) {
            concatenarElPartido(rutas)
        }
    }

    /** La app va al fondo: desadjunta la vista de previa sin cortar la emisión. */
    fun composeWithoutTheView() {
        // rendersThroughTheView is cleared even when the preview was not running, so
        // composeThroughTheView will reattach it later.
        val stream = multiStream ?: return
        if (!stream.isOnPreview) {
            rendersThroughTheView = false
            return
        }
        rendersThroughTheView = false
        runCatching { stream.stopPreview(true) }
            .onSuccess { Log.i(TAG, "render: previa desadjuntada, la app dejo el primer plano") }
            .onFailure { Log.e(TAG, "render: no pude desadjuntar la previa", it) }
    }

    /** La app vuelve al frente: reengancha la vista de previa. */
    fun composeThroughTheView() {
        val stream = multiStream ?: return
        val vista = previewView ?: return
        // Returns when the view is already in use and the preview is alive.
        if (!necesitaRecomponer()) return
        if (stream.isOnPreview) {
            rendersThroughTheView = true
            return
        }
        val (ancho, alto) = medidaDeLaVista(vista)
        runCatching { stream.startPreview(vista.holder.surface, ancho, alto) }
            .onSuccess {
                medidaDeLaPrevia.recordar(ancho, alto)
                rendersThroughTheView = true
                // La medida definitiva es la de la vista ya dispuesta.
                if (vista.isLaidOut && !vista.isLayoutRequested) {
                    if (medidaDeLaPrevia.alCambiarElTamano(vista.width, vista.height)) {
                        alCambiarLaMedidaDeLaPrevia?.invoke()
                    }
                } else {
                    // The view is not laid out yet. A one-shot listener removes itself and
                    // measures on the first layout.
                    vista.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            if (medidaDeLaPrevia.alCambiarElTamano(view.width, view.height)) {
                                alCambiarLaMedidaDeLaPrevia?.invoke()
                            }
                        }
                    })
                }
                Log.i(TAG, "render: previa adjuntada de vuelta")
            }
            .onFailure { Log.e(TAG, "render: no pude volver a la vista", it) }
    }

    /** Hace falta rearmar la previa: se compone sin la vista o la previa no está viva. */
    internal fun necesitaRecomponer(): Boolean = !rendersThroughTheView || !previaViva

    /** ¿Sale un clip del estudio en este momento? */
    private fun saleUnClip(): Boolean = maquina.fuente != FuenteDelAire.CAMARA

    /** ¿Sale la cámara en este momento? */
    internal val saleLaCamara: Boolean
        get() = maquina.fuente == FuenteDelAire.CAMARA

    /** Dos bitmaps distintos con el mismo contenido. */
    private fun mismoDibujo(anterior: Bitmap, nuevo: Bitmap): Boolean = runCatching {
        // The same instance returns false here; callers test identity separately. A failing
        // comparison, such as on a recycled bitmap, counts as different.
        anterior !== nuevo &&
            anterior.width == nuevo.width && anterior.height == nuevo.height && anterior.sameAs(nuevo)
    }.getOrDefault(false)

    fun prepare(preview: OpenGlView) {
        // Idempotent while a view is held. Test mode and a missing camera permission leave no
        // pipeline and previewView null, so a later call tries again.
        if (this.previewView != null) return
        // Modo prueba: la vista previa no abre la cámara.
        if (fuenteDePrueba) {
            Log.i(TAG, "prueba: la vista previa NO abre la camara (fuente: archivo)")
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "previa: sin permiso de camara, no se construye el pipeline")
            return
        }
        armarPipelineDeCamara(preview)
    }

    /**
     * Fields are assigned only after the preview opens. On failure the stream is released and the
     * previous state is left untouched.
     */
    private fun armarPipelineDeCamara(vista: OpenGlView): MultiStream {
        val camara = Camera2Source(context)
        val micro = MicrophoneSource(MediaRecorder.AudioSource.MIC)
        micro.setAudioEffect(medidorDeAudio)

        val stream = MultiStream(
            context,
            arrayOf(conectorDeRelleno),
            emptyArray(), emptyArray(), emptyArray(),
            camara,
            micro
        )
        try {
            if (!prepararVideo(stream)) throw IllegalStateException("el codificador rechazo la configuracion de video")
            stream.prepareAudio(AUDIO_SAMPLE_RATE_CAMARA, AUDIO_ESTEREO, AUDIO_BITRATE_CAMARA)
            abrirVistaPrevia(stream, vista)
        } catch (t: Throwable) {
            runCatching { stream.release() }
            throw t
        }

        fuenteCamara = camara
        fuenteMicro = micro
        multiStream = stream
        previewView = vista
        vigilar({ callback -> stream.setEncoderErrorCallback(callback) }, stream.glInterface)
        // Read again here because abrirVistaPrevia ran before fuenteCamara pointed at this camera,
        // so its own read used the previous source or returned early.
        leerElZoomDelEquipo()
        aplicarMicro()
        aplicarZoom()
        return stream
    }

    /** El carrusel a componer en su recuadro; sin bitmap, sin recuadro u opacidad nula lo apaga. */
    fun setCarrusel(bitmap: Bitmap?, lugar: LugarEnElCuadro?, opacidad: Float = 1f) {
        // The opacity is stored clamped to 0..1 even when the carousel is being turned off.
        val hayRecuadro = bitmap != null && lugar != null && opacidad > 0f
        desiredCarrusel = if (hayRecuadro) bitmap else null
        desiredCarruselLugar = if (hayRecuadro) lugar else null
        desiredCarruselOpacidad = opacidad.coerceIn(0f, 1f)
        applyCarrusel()
    }

    private fun applyCarrusel() {
        val frame = desiredCarrusel
        val lugar = desiredCarruselLugar
        if (frame != null && lugar != null) {
            // The wish stays stored while off air, under a placa or during a clip, and
            // applyComposition mounts it later.
            if (!onAir) return
            if (hayUnaPlacaAlAire) return
            // Sobre un clip no se monta el carrusel.
            if (saleUnClip()) return
            val host = filterHost ?: return
            if (carruselFilter == null) {
                carruselFilter = ImageFilterRender().also {
                    host.addFilter(it)
                    // A new filter shows nothing until setImage runs, so the last loaded bitmap is
                    // forgotten.
                    ultimoCarruselMontado = null // filtro nuevo, todavía no cargó nada
                }
            }
            val recuadro = lugar.acotado()
            carruselFilter?.let { filtro ->
                runCatching {
                    filtro.setAlpha(desiredCarruselOpacidad)
                    filtro.setScale(
                        escalaDelRecuadro(recuadro.ancho),
                        escalaDelRecuadro(recuadro.alto)
                    )
                    // The filter position is a percentage of the frame: x 0.75 becomes 75.
                    filtro.setPosition(recuadro.x * 100f, recuadro.y * 100f)
                    // Solo se recarga la imagen si cambió el bitmap.
                    if (ultimoCarruselMontado !== frame) {
                        filtro.setImage(frame)
                        ultimoCarruselMontado = frame
                    }
                }
            }
        } else {
            filterHost?.let { host ->
                carruselFilter?.let { filtro -> runCatching { host.removeFilter(filtro) } }
            }
            carruselFilter = null
            ultimoCarruselMontado = null
        }
    }

    /** El 100 del filtro es el cuadro entero; el recuadro llega como fracción (`0.25` = 25%). */
    private fun escalaDelRecuadro(fraccion: Float): Float =
        if (fraccion <= 0f) ESCALA_DE_CUADRO_ENTERO else ESCALA_DE_CUADRO_ENTERO * fraccion

    /** El marcador, como filtro de imagen encima del render; sin bitmap, sin recuadro u opacidad nula lo apaga. */
    fun setMarcador(bitmap: Bitmap?, lugar: LugarEnElCuadro?, opacidad: Float = 1f) {
        val hayMarcador = bitmap != null && lugar != null && opacidad > 0f
        desiredMarcador = if (hayMarcador) bitmap else null
        desiredMarcadorLugar = if (hayMarcador) lugar else null
        desiredMarcadorOpacidad = opacidad.coerceIn(0f, 1f)
        applyMarcador()
    }

    private fun applyMarcador() {
        fun ubicar(recuadro: LugarEnElCuadro, filtro: ImageFilterRender) {
            filtro.setAlpha(desiredMarcadorOpacidad)
            filtro.setScale(
                escalaDelRecuadro(recuadro.ancho),
                escalaDelRecuadro(recuadro.alto),
            )
            filtro.setPosition(recuadro.x * 100f, recuadro.y * 100f)
        }

        // A null wish releases the filter after the overlap margin and forgets what was mounted.
        if (desiredMarcador == null) {
            soltarElMarcador()
            ultimoMarcador = null
            return
        }
        if (!onAir) return
        if (saleUnClip()) return
        val host = filterHost ?: return
        if (hayUnaPlacaAlAire) return
        val frame = desiredMarcador ?: return
        val recuadro = desiredMarcadorLugar ?: return
        // Sin la vista se monta un filtro nuevo y se suelta el viejo, salvo que lo
        // pedido ya sea lo que está montado.
        if (!rendersThroughTheView && marcadorFilter != null) {
            // A remount is skipped when the box and opacity match and the bitmap is the same
            // instance or has the same pixels.
            val montado = ultimoMarcador
            val mismoMontaje = recuadro == ultimoMarcadorRecuadro &&
                desiredMarcadorOpacidad == ultimaMarcadorOpacidad
            if (mismoMontaje && montado != null && (montado === frame || mismoDibujo(montado, frame))) {
                return
            }
            // The new filter is added, placed and loaded before the old one is removed, so a
            // scoreboard filter is on the render throughout the swap.
            val nuevo = ImageFilterRender()
            host.addFilter(nuevo)
            ubicar(recuadro, nuevo)
            runCatching { nuevo.setImage(frame) }
            val viejo = marcadorFilter
            marcadorFilter = nuevo
            recordarElMontaje(frame, recuadro)
            viejo?.let { runCatching { host.removeFilter(it) } }
            return
        }
        // Through the view, the same filter is reused and reloaded on every call.
        if (marcadorFilter == null) marcadorFilter = ImageFilterRender().also { host.addFilter(it) }
        recordarElMontaje(frame, recuadro)
        marcadorFilter?.let {
            ubicar(recuadro, it)
            runCatching { it.setImage(frame) }
        }
    }

    /** Suelta el filtro del marcador con un margen, para que la salida no corte un cuadro. */
    private fun soltarElMarcador() {
        val host = filterHost
        val saliente = marcadorFilter
        // Cleared immediately, so the next applyMarcador creates a fresh filter while the outgoing
        // one still draws for SOLAPE_DEL_MARCADOR_MS.
        marcadorFilter = null
        if (host != null && saliente != null) {
            hiloPrincipal.postDelayed({
                runCatching { host.removeFilter(saliente) }
            }, SOLAPE_DEL_MARCADOR_MS)
        }
    }

    /** Recuerda lo montado: bitmap, recuadro y opacidad. */
    private fun recordarElMontaje(frame: Bitmap, recuadro: LugarEnElCuadro) {
        ultimoMarcador = frame
        ultimoMarcadorRecuadro = recuadro
        ultimaMarcadorOpacidad = desiredMarcadorOpacidad
    }

    /** El badge de la repetición; null lo quita. */
    fun setBadgeDeRepeticion(frame: Bitmap?) {
        desiredBadge = frame
        applyBadge()
    }

    private fun applyBadge() {
        val frame = desiredBadge
        if (frame == null) {
            filterHost?.let { host -> badgeFilter?.let { runCatching { host.removeFilter(it) } } }
            badgeFilter = null
            return
        }
        // Unlike the scoreboard and carousel, the badge is mounted even while a clip is on air or
        // a placa is up.
        if (!onAir) return
        val host = filterHost ?: return
        if (badgeFilter == null) badgeFilter = ImageFilterRender().also { host.addFilter(it) }
        badgeFilter?.let {
            it.setPosition(TranslateTo.TOP_LEFT)
            runCatching { it.setImage(frame) }
        }
    }

    /** La placa pedida, compuesta en el render; null la quita y devuelve marcador y carrusel. */
    fun setPlaca(
        placa: Placa?,
        escena: EscenaAlAire = EscenaAlAire(),
        densidad: Density = Density(context),
    ) {
        val pedida = PlacaPedida.de(placa, escena, densidad)

        // A previously composed frame is always dropped. The same request is skipped only if no
        // composed frame was covering it.
        val habiaCuadroCompuesto = cuadroCompuesto != null
        cuadroCompuesto = null

        // El mismo pedido no se vuelve a montar.
        if (pedida == placaPedida && !habiaCuadroCompuesto) return
        placaPedida = pedida

        applyPlaca()
        // A placa removes the scoreboard and carousel filters but keeps their wishes, so clearing
        // the placa brings them back.
        if (placa != null) {
            clearOverlayFilters()
        } else {
            applyMarcador()
            applyCarrusel()
        }
    }

    /** Monta un cuadro ya compuesto, que tapa a la placa local; null vuelve a la placa pedida. */
    fun setPlacaCompuesta(cuadro: Bitmap?, escena: EscenaAlAire) {
        // The scene is updated even when the frame is cleared.
        placaPedida = placaPedida?.conLaEscena(escena)

        if (cuadro == null) {
            cuadroCompuesto = null
            applyPlaca()
            return
        }

        // Fuera del aire no hay render donde pegarlo.
        if (!onAir) return

        // Off air the frame is not stored; once on air, applyPlaca falls back to the requested
        // placa.
        cuadroCompuesto = cuadro
        montarCuadroDePlaca(cuadro)
        clearOverlayFilters()
    }

    /** Monta o desmonta el filtro de la placa según lo pedido. */
    private fun applyPlaca() {
        // Off air nothing is mounted. applyComposition remounts the placa after onAir turns true.
        if (!onAir) return

        // El cuadro compuesto tapa a la placa local.
        cuadroCompuesto?.let {
            montarCuadroDePlaca(it)
            return
        }

        val host = filterHost ?: return

        val pedida = placaPedida
        // Al quitarla, el filtro se suelta con un margen para no cortar un cuadro.
        if (pedida == null) {
            // The field is cleared now, and the filter is removed after SOLAPE_DE_LA_PLACA_MS.
            placaFilter?.let { saliente ->
                hiloPrincipal.postDelayed({
                    runCatching { host.removeFilter(saliente) }
                }, SOLAPE_DE_LA_PLACA_MS)
            }
            placaFilter = null
            return
        }

        // The placa is drawn at the output size, so it fills the frame centered.
        montarCuadroDePlaca(
            placaBitmap(pedida.placa, pedida.escena, Density(pedida.densidad)),
        )
    }

    /** Pone un cuadro completo en el filtro de la placa, centrado. */
    private fun montarCuadroDePlaca(cuadro: Bitmap) {
        val host = filterHost ?: return
        if (placaFilter == null) placaFilter = ImageFilterRender().also { host.addFilter(it) }

        placaFilter?.let {
            it.setPosition(TranslateTo.CENTER)
            runCatching { it.setImage(cuadro) }
        }
    }

    /** Con una placa al aire se quitan marcador y carrusel. */
    private fun clearOverlayFilters() {
        // Without a render host nothing is removed and the filters stay referenced.
        val host = filterHost ?: return
        soltarElMarcador()
        carruselFilter?.let { runCatching { host.removeFilter(it) } }
        carruselFilter = null
        ultimoCarruselMontado = null
    }

    /** Monta todo lo pedido: la placa, o si no la hay, marcador y carrusel; y el badge. */
    private fun applyComposition() {
        // The placa goes first. Scoreboard and carousel are mounted only when no placa is up.
        applyPlaca()
        if (!hayUnaPlacaAlAire) {
            applyMarcador()
            applyCarrusel()
        }
        applyBadge()
    }

    internal fun placaBitmap(
        placa: Placa,
        escena: EscenaAlAire,
        densidad: Density,
    ): Bitmap = PlacaCompose.bitmap(context, placa, anchoSalida, altoSalida, densidad, escena)

    /** La URL SRT con host, puerto y stream id; sin host o puerto, la del endpoint tal cual. */
    private fun srtUrl(endpoint: StreamEndpoint): String {
        val host = endpoint.host ?: return endpoint.url
        val port = endpoint.port ?: return endpoint.url
        val streamid = endpoint.srtStreamId
            ?.takeIf { it.isNotBlank() }
            ?: DEFAULT_SRT_STREAM_ID
        return "srt://$host:$port/$streamid"
    }

    /** Corta la emisión y entrega la grabación si la había. */
    suspend fun stop(): Boolean {
        // The ring is closed first, stopping the engine's recording, before teardown releases the
        // engine. Concatenation runs on the IO dispatcher.
        val rutas = cerrarElAnillo()
        teardownRtmp()
        isStreaming = false
        return withContext(Dispatchers.IO) {
            concatenarElPartido(rutas)
        }
    }

    /** Libera todo sin armar la grabación. */
    fun releaseNow() {
        // No recording file is built, and the match recording ends with its descriptor and list.
        // Leftover segment files are wiped when the next ring starts.
        cerrarElAnillo()
        grabandoElPartido = false
        grabacionFd = null
        segmentosDelPartido.clear()
        teardownRtmp()
        desiredBadge = null
        borrarElClipUnido()
        isStreaming = false
    }

    /**
     * The blocking variant: concatenation runs on the caller's thread.
     */
    fun cerrarYGuardar(): Boolean {
        val rutas = cerrarElAnillo()
        teardownRtmp()
        isStreaming = false
        return concatenarElPartido(rutas)
    }

    private val relojDeReintentos = Handler(Looper.getMainLooper())
    private val reintentosProgramados = mutableMapOf<SalidaEnCurso, Runnable>()

    private val escuchaDeSegmentos = object : RecordController.Listener {
        override fun onStatusChange(status: RecordController.Status) {}
    }

    private val candadoDeSegmentos = Any()

    private fun empezarElAnillo() {
        if (anillo != null || multiStream == null) return
        // Files left from a previous session are deleted, and numbering restarts at seg-0000.
        carpetaDeSegmentos.listFiles()?.forEach { sobra -> runCatching { sobra.delete() } }
        carpetaDeSegmentos.mkdirs()
        contadorDeSegmentos = 0
        // Los segmentos que salen del anillo se borran, salvo que se esté grabando el partido.
        val nuevo = AnilloDeSegmentos(120_000L) { segmento ->
            if (!grabandoElPartido) runCatching { File(segmento.nombre).delete() }
        }
        nuevo.cerrarSegmento(SystemClock.elapsedRealtime(), "")
        anillo = nuevo
        // If the first file cannot open, no rotation is scheduled and the ring stays without a
        // file.
        if (!abrirElSegmento()) return
        programarLaRotacion()
    }

    /** Abre el archivo del siguiente segmento y empieza a grabar en él. */
    private fun abrirElSegmento(): Boolean {
        val stream = multiStream ?: return false
        // The counter increments after formatting: the fourth file is seg-0003.mp4.
        val archivo = File(carpetaDeSegmentos, "seg-%04d.mp4".format(contadorDeSegmentos++))
        return runCatching {
            stream.startRecord(archivo.absolutePath, RecordController.RecordTracks.ALL, escuchaDeSegmentos)
            // A keyframe is requested so the new file starts with one instead of waiting up to
            // IFRAME_INTERVAL_SECONDS.
            stream.requestKeyframe()
            segmentoAbierto = archivo
            // El vigilante térmico se enciende con el motor ya grabando.
            hiloPrincipal.post {
                synchronized(guardiaTermico) {
                    if (multiStream === stream && bitrateAceptadoBps != null) {
                        guardiaTermico.encender()
                    }
                }
            }
            true
        }.onFailure {
            Log.e(TAG, "segmento: no pude abrir ${archivo.name}", it)
        }.getOrDefault(false)
    }

    /** Cierra el segmento abierto ya mismo, sin esperar la rotación. */
    internal fun cerrarElSegmentoAbierto(): Boolean {
        // The pending rotation is cancelled first so the segment is not rotated twice.
        relojDeSegmentos.cancelarTodo()
        return rotarElSegmento()
    }

    /** Cierra el archivo abierto, lo pasa al anillo y abre el siguiente. */
    private fun rotarElSegmento(): Boolean {
        // The lock is shared with cerrarElAnillo, so a timed rotation and a close cannot
        // interleave.
        synchronized(candadoDeSegmentos) {
            // A closed ring stops the rotation chain.
            if (anillo == null) return false
            val stream = multiStream ?: return false
            val viejo = segmentoAbierto ?: return false
            runCatching { stream.stopRecord() }
                .onFailure { Log.e(TAG, "segmento: no pude cerrar ${viejo.name}", it) }
            anillo?.cerrarSegmento(SystemClock.elapsedRealtime(), viejo.absolutePath)
            if (grabandoElPartido) segmentosDelPartido += viejo.absolutePath
            // If the next file fails to open, no rotation is scheduled and rotation stops.
            if (abrirElSegmento()) {
                programarLaRotacion()
                return true
            }
        }
        return false
    }

    private var segmentoAbierto: File? = null

    private fun programarLaRotacion() {
        // Re-armed after each rotation, so a segment lasts ROTACION_MS. A 120000 ms ring spans
        // about 12 segments.
        relojDeSegmentos.en(ROTACION_MS) { rotarElSegmento() }
    }

    /** Cierra el anillo y devuelve los segmentos del partido si se estaba grabando. */
    private fun cerrarElAnillo(): List<String> {
        relojDeSegmentos.cancelarTodo()
        return synchronized(candadoDeSegmentos) {
            val stream = multiStream
            val abierto = segmentoAbierto
            segmentoAbierto = null
            if (stream != null) {
                runCatching { if (stream.isRecording) stream.stopRecord() }
            }
            val anillo = this.anillo
            if (abierto != null) {
                anillo?.cerrarSegmento(SystemClock.elapsedRealtime(), abierto.absolutePath)
                if (grabandoElPartido) segmentosDelPartido += abierto.absolutePath
            }
            this.anillo = null
            // A copy of the segment list; empty when not recording.
            if (grabandoElPartido) segmentosDelPartido.toList() else emptyList()
        }
    }

    /** Arma el archivo de la grabación y limpia los segmentos; si falla, los rescata. */
    private fun concatenarElPartido(rutas: List<String>): Boolean {
        // State is reset before any work, so a second call cannot reuse the descriptor or the
        // list.
        val destino = grabacionFd
        val armado = grabandoElPartido
        grabandoElPartido = false
        grabacionFd = null
        segmentosDelPartido.clear()

        // When nothing was being recorded, the segments are deleted and the call counts as
        // success.
        if (!armado || destino == null) {
            borrarSegmentos()
            return true
        }
        if (rutas.isEmpty()) {
            borrarSegmentos()
            Log.e(TAG, "grabacion: no hay segmentos del partido")
            return false
        }

        val resultado = ConcatenadorDeSegmentos().concatenar(
            rutas.map { ConcatenadorDeSegmentos.Corte(it) },
            destino,
        )
        resultado.advertencia?.let { Log.w(TAG, "grabacion: $it") }

        // On failure the segments are moved to the rescue folder instead of deleted.
        if (!resultado.entro) {
            val rescate = File(context.filesDir, CARPETA_DE_RESCATE)
            val mudados = rescatarSegmentos(rutas, rescate)
            Log.e(
                TAG,
                "grabacion: no pude armar el archivo (${resultado.fallo}) · $mudados de ${rutas.size} segmentos en $rescate"
            )
            return false
        }
        borrarSegmentos()
        Log.i(TAG, "grabacion: ${resultado.segmentos} segmentos, ${resultado.largoMs} ms")
        return true
    }

    private fun borrarSegmentos() {
        carpetaDeSegmentos.listFiles()?.forEach { runCatching { it.delete() } }
    }

    /** El tamaño y los fps reales del archivo; si no se pueden leer, los de la salida. */
    private fun datosDelSegmento(archivo: File): DatosDelSegmento {
        val lector = MediaMetadataRetriever()
        return try {
            lector.setDataSource(archivo.absolutePath)
            // Each field falls back on its own: a missing width, height or capture rate uses the
            // output size or FPS.
            val ancho = lector.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: anchoSalida
            val alto = lector.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: altoSalida
            val fps = lector.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)?.toFloatOrNull() ?: FPS.toFloat()
            DatosDelSegmento(ancho, alto, fps)
        } catch (t: Throwable) {
            Log.w(TAG_REPLAY, "repeticion: no pude leer el tamano de ${archivo.name}", t)
            DatosDelSegmento(anchoSalida, altoSalida, FPS.toFloat())
        } finally {
            runCatching { lector.release() }
        }
    }

    /** Cambia la fuente de video del motor entre un segmento grabado y la cámara. */
    private inner class MotorDeFuentesDelStream : MotorDeFuentes {
        override fun ponerArchivo(ruta: String, desdeMs: Long, enBucle: Boolean) {
            val stream = multiStream ?: throw IllegalStateException("no hay motor para la repeticion")
            val archivo = File(ruta)
            // A missing or empty file is refused before the engine's source changes.
            if (!archivo.exists() || archivo.length() <= 0L) {
                throw IllegalStateException("no existe el segmento $ruta")
            }
            sondaDeLaRepeticion?.terminar()
            val datos = datosDelSegmento(archivo)
            val fuente = VideoFileSource(context, Uri.fromFile(archivo), enBucle)
            stream.changeVideoSource(fuente)
            try {
                // Seeks in seconds: desdeMs 2500 becomes 2.5.
                fuente.moveTo(desdeMs / 1000.0)
            } catch (t: Throwable) {
                // Si no se puede ubicar el tramo, se vuelve a la cámara.
                runCatching { ponerCamara() }
                throw t
            }
            sondaDeLaRepeticion = SondaDeLaRepeticion(stream, fuente, archivo.name, datos).also { it.abrir() }
        }

        override fun ponerCamara() {
            sondaDeLaRepeticion?.terminar()
            sondaDeLaRepeticion = null
            val stream = multiStream ?: throw IllegalStateException("no hay motor para volver a la camara")
            val t0 = SystemClock.elapsedRealtime()
            // A new camera source is created each time, and fuenteCamara is replaced so zoom and
            // mute reach the new one.
            val camara = Camera2Source(context)
            stream.changeVideoSource(camara)
            val t1 = SystemClock.elapsedRealtime()
            fuenteCamara = camara
            // La cámara nueva vuelve sin palancas, zoom ni micro aplicados.
            encenderPalancasDeCamara(camara)
            leerElZoomDelEquipo()
            aplicarZoom()
            aplicarMicro()
            Log.i(TAG_REPLAY, "latencia: vuelta cambio=${t1 - t0}ms palancas=${SystemClock.elapsedRealtime() - t1}ms")
            // Posted so the listener runs on the main thread.
            hiloPrincipal.post { alVolverLaCamara?.invoke() }
        }

        override fun informarFallo(detalle: String) {
            Log.e(TAG, detalle)
        }
    }

    private var sondaDeLaRepeticion: SondaDeLaRepeticion? = null

    /**
     * Mide la repetición al aire: los cuadros decodificados salen del avance del tiempo
     * del archivo y los codificados del oyente de fps del motor; cada segundo lo publica.
     */
    private inner class SondaDeLaRepeticion(
        private val stream: MultiStream,
        private val fuente: VideoFileSource,
        private val tramo: String,
        private val datos: DatosDelSegmento,
    ) {
        private val contadores = ContadoresDeLaRepeticion { SystemClock.elapsedRealtime() }
        private var ultimoTiempoDelArchivo = 0.0

        @Volatile
        private var viva = true

        fun abrir() {
            ultimoTiempoDelArchivo = runCatching { fuente.getTime() }.getOrDefault(0.0)
            contadores.arrancar()
            // Mientras dura la repetición el oyente de fps alimenta los contadores.
            runCatching {
                // The fps listener is taken over for the clip and restored in terminar.
                stream.setFpsListener { fps -> if (viva) contadores.cuadrosCodificados(fps) }
            }.onFailure {
                Log.w(TAG_REPLAY, "repeticion: no pude escuchar el fps del codificador", it)
            }
            val superficies = superficiesDePrevia()
            Log.i(
                TAG_REPLAY,
                "repeticion: tramo=$tramo decodificacion=${datos.ancho}x${datos.alto} " +
                    "salida=${anchoSalida}x$altoSalida superficies=$superficies",
            )
            // Anything other than exactly one preview surface is logged as a warning.
            if (superficies != 1) {
                Log.w(
                    TAG_REPLAY,
                    "repeticion: hay $superficies superficies de previa montadas; el clip tiene " +
                        "que salir por la unica que ya existe",
                )
            }
            programar()
        }

        fun terminar() {
            // Idempotent: only the first call cancels and restores.
            if (!viva) return
            viva = false
            relojDeLaSonda.cancelarTodo()
            // El oyente de fps vuelve a informar la salud de la emisión.
            runCatching { stream.setFpsListener { fps -> fpsReportado = fps } }
            Log.i(TAG_REPLAY, "repeticion: fin del tramo=$tramo")
        }

        private fun programar() {
            if (!viva) return
            // Reschedules itself every INTERVALO_DE_LA_SONDA_MS until terminar.
            relojDeLaSonda.en(INTERVALO_DE_LA_SONDA_MS) {
                publicar()
                programar()
            }
        }

        private fun publicar() {
            if (!viva) return
            val ahora = runCatching { fuente.getTime() }.getOrDefault(ultimoTiempoDelArchivo)
            // Decoded frames are estimated from file-time progress times fps: 1.0 s at 30 fps
            // gives 30. A backwards jump, as when a loop restarts, counts 0.
            val corrido = (ahora - ultimoTiempoDelArchivo).coerceAtLeast(0.0)
            ultimoTiempoDelArchivo = ahora
            contadores.cuadroDecodificado((datos.fps * corrido).roundToInt())
            val muestra = contadores.muestra() ?: return
            Log.i(
                TAG_REPLAY,
                "repeticion: decodificados/s=${muestra.decodificadosPorSegundo} " +
                    "codificados/s=${muestra.codificadosPorSegundo} " +
                    "decodificacion=${datos.ancho}x${datos.alto} salida=${anchoSalida}x$altoSalida " +
                    "superficies=${superficiesDePrevia()} tramo=$tramo",
            )
        }
    }

    /** Las superficies de previa que alimenta el motor: la principal (si vive) y las múltiples. */
    private fun superficiesDePrevia(): Int {
        val stream = multiStream ?: return 0
        val multiples = runCatching { stream.glInterface.getMultiPreviewSurfaceCount() }.getOrDefault(0)
        return (if (stream.isOnPreview) 1 else 0) + multiples
    }

    /** Desarma todo lo que arma el arranque: vigilantes, salidas, filtros y el motor. */
    private fun teardownRtmp() {
        // onAir goes false first so no apply step mounts a filter on the render being torn down.
        // Overlay wishes survive, so the next session remounts them.
        onAir = false
        synchronized(guardiaTermico) {
            guardiaTermico.apagar()
            bitrateAceptadoBps = null
            bitrateTermicoBps = null
        }
        sondaDeLaRepeticion?.terminar()
        sondaDeLaRepeticion = null
        anchoAceptado = null
        altoAceptado = null
        rangoDeZoom = null
        aumentosDeZoom = emptyList()
        salidas.clear()
        inicioAlAireMs = null
        bitrateReportadoBps = null
        cancelarLosReintentos()

        filterHost?.let { host ->
            placaFilter?.let { runCatching { host.removeFilter(it) } }
            marcadorFilter?.let { runCatching { host.removeFilter(it) } }
            badgeFilter?.let { runCatching { host.removeFilter(it) } }
            carruselFilter?.let { runCatching { host.removeFilter(it) } }
        }
        placaFilter = null
        marcadorFilter = null
        badgeFilter = null
        carruselFilter = null
        ultimoCarruselMontado = null
        ultimoMarcador = null
        cuadroCompuesto = null
        previewView = null
        medidaDeLaPrevia.olvidar()
        rendersThroughTheView = true
        maquina.olvidarElAire()

        // The engine is released last, after its filters are removed.
        multiStream?.let { runCatching { it.release() } }
        multiStream = null
        fuenteCamara = null
        fuenteMicro = null
        medidorDeAudio.apagar()
    }

    private data class DatosDelSegmento(val ancho: Int, val alto: Int, val fps: Float)

    companion object {
        const val TAG = "TallyCast"

        /**
         * Modo prueba: si es `true`, la emisión sale de un archivo de video en loop (en
         * la carpeta interna de la app) en vez de la cámara. Se activa con el extra
         * `fuente_de_prueba=true` en el Intent (ver [aplicarExtraDeFuenteDePrueba]).
         */
        @Volatile
        var fuenteDePrueba: Boolean = false
            /**
             * Only aplicarExtraDeFuenteDePrueba sets it, and no code here sets it back to false.
             */
            private set

        /** Nombre que debe tener el archivo en `filesDir` para usar como fuente. */
        const val NOMBRE_VIDEO_DE_PRUEBA = "prueba_video.mp4"

        /** El archivo de prueba se reproduce en bucle. */
        private const val FUENTE_EN_BUCLE = true

        /** Extra del Intent para entrar en modo prueba. */
        const val EXTRA_FUENTE_DE_PRUEBA = "fuente_de_prueba"

        /** Lee el extra de arranque y, si viene `true` (o `"true"`), enciende [fuenteDePrueba]. */
        fun aplicarExtraDeFuenteDePrueba(intent: Intent?) {
            if (intent == null) return
            // Accepts the extra as a boolean true or as the string "true".
            val prueba = intent.getBooleanExtra(EXTRA_FUENTE_DE_PRUEBA, false) ||
                intent.getStringExtra(EXTRA_FUENTE_DE_PRUEBA) == "true"
            if (!prueba) return
            fuenteDePrueba = true
            Log.i(TAG, "prueba: la emision sale del ARCHIVO (extra $EXTRA_FUENTE_DE_PRUEBA encendido)")
        }

        /**
         * Mueve los segmentos que existan a la carpeta de rescate (vaciada antes) y
         * devuelve cuántos se pudieron mover.
         */
        internal fun rescatarSegmentos(rutas: List<String>, rescate: File): Int {
            // The rescue folder is emptied first, so it holds only this session's segments. The
            // count includes only files actually moved.
            rescate.listFiles()?.forEach { runCatching { it.delete() } }
            rescate.mkdirs()
            return rutas.map { File(it) }.filter { it.exists() }.count { archivo ->
                val movido = archivo.renameTo(File(rescate, archivo.name))
                if (!movido) Log.w(TAG, "grabacion: no pude rescatar ${archivo.name}")
                movido
            }
        }

        const val AUDIO_SAMPLE_RATE = 44100
        const val AUDIO_SAMPLE_RATE_CAMARA = 44100
        const val AUDIO_ESTEREO = true
        const val AUDIO_BITRATE_BPS = 128_000
        const val AUDIO_BITRATE_CAMARA = 96_000

        /** Stream id del SRT cuando el endpoint no trae uno. */
        const val DEFAULT_SRT_STREAM_ID = "livestudio"
        const val FPS = 30
        const val IFRAME_INTERVAL_SECONDS = 2

        const val PERFIL_DE_VIDEO = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
        const val NIVEL_DE_VIDEO = MediaCodecInfo.CodecProfileLevel.AVCLevel4

        /** Techo de reintentos que se deja en el cliente de cada salida. */
        const val REINTENTOS_DEL_CLIENTE = 100

        /** Retardo del primer reintento; cada intento siguiente lo dobla hasta [REINTENTO_MAXIMO_MS]. */
        const val REINTENTO_BASE_MS = 1_000L

        /** Techo del retardo entre reintentos. */
        const val REINTENTO_MAXIMO_MS = 15_000L

        /** Plazo, tras la demora más larga, en que se revisa si una salida que reintenta volvió al aire. */
        const val VIGILANCIA_MS = 8_000L

        /** Cada cuánto rota el segmento. */
        const val ROTACION_MS = 10_000L

        /** Margen antes de soltar el filtro de la placa. */
        const val SOLAPE_DE_LA_PLACA_MS = 160L

        /** Margen antes de soltar el filtro del marcador. */
        const val SOLAPE_DEL_MARCADOR_MS = 70L

        /** Cada cuánto se publica la medida de la repetición. */
        const val INTERVALO_DE_LA_SONDA_MS = 1_000L

        /** Carpeta interna de los segmentos del anillo. */
        const val CARPETA_DE_SEGMENTOS = "segmentos"

        /** Carpeta interna donde se rescatan los segmentos si no se pudo armar la grabación. */
        const val CARPETA_DE_RESCATE = "segmentos-rescatados"

        /** Carpeta de caché de los clips unidos de la repetición. */
        const val CARPETA_DE_LA_REPETICION = "repeticion"

        const val TAG_REPLAY = "ESTUDIO-REPLAY"

        /** Un filtro de imagen pide su escala como porcentaje: 100 es el cuadro entero. */
        const val ESCALA_DE_CUADRO_ENTERO = 100f
    }

}
