package com.pedro.library.multiple

// Stand-in for RootEncoder's MultiStream: one engine feeding several outputs. It encodes and muxes
// nothing: it keeps the video and audio settings it is given, runs its sources while a preview,
// stream or recording is on, ticks video frames at the prepared fps (counted by the connected
// clients and reported to the fps listener), opens each output through its StreamBaseClient and
// records by creating the file it is given.

import android.content.Context
import android.view.Surface
import com.pedro.common.ConnectChecker
import com.pedro.encoder.CodecErrorCallback
import com.pedro.encoder.input.sources.audio.AudioSource
import com.pedro.encoder.input.sources.video.VideoSource
import com.pedro.library.base.recording.RecordController
import com.pedro.library.util.streamclient.StreamBaseClient
import com.pedro.library.view.GlInterface
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** El motor: una fuente de video y una de audio, un render y un cliente por salida. */
class MultiStream(
    @Suppress("UNUSED_PARAMETER") context: Context,
    rtmpCheckers: Array<ConnectChecker>,
    rtspCheckers: Array<ConnectChecker>,
    srtCheckers: Array<ConnectChecker>,
    udpCheckers: Array<ConnectChecker>,
    videoSource: VideoSource,
    private val audioSource: AudioSource,
) {
    private val planificador = Executors.newSingleThreadScheduledExecutor { tarea ->
        Thread(tarea, "motor").apply { isDaemon = true }
    }

    private val clientes: Map<MultiType, List<StreamBaseClient>> = mapOf(
        MultiType.RTMP to rtmpCheckers.map { StreamBaseClient(it, planificador) },
        MultiType.RTSP to rtspCheckers.map { StreamBaseClient(it, planificador) },
        MultiType.SRT to srtCheckers.map { StreamBaseClient(it, planificador) },
        MultiType.UDP to udpCheckers.map { StreamBaseClient(it, planificador) },
    )

    val glInterface = GlInterface()

    var videoSource: VideoSource = videoSource
        private set

    var width = 0
        private set
    var height = 0
        private set
    var videoBitrate = 0
        private set
    var fps = 30
        private set
    var iFrameInterval = 0
        private set
    var rotation = 0
        private set
    var profile = 0
        private set
    var level = 0
        private set
    var sampleRate = 44100
        private set
    var isStereo = true
        private set
    var audioBitrate = 0
        private set

    @Volatile
    var isOnPreview = false
        private set

    @Volatile
    private var grabacion: RecordController.Listener? = null
    private var grabacionAvisada = false

    val isRecording: Boolean get() = grabacion != null

    @Volatile
    private var oyenteDeFps: ((Int) -> Unit)? = null
    private var cuadrosDelSegundo = 0
    private var inicioDelSegundoNs = 0L

    private var corriendo = false
    private var tic: ScheduledFuture<*>? = null

    fun prepareVideo(
        width: Int, height: Int, bitrate: Int, fps: Int, iFrameInterval: Int,
        rotation: Int, profile: Int, level: Int,
    ): Boolean {
        this.width = width
        this.height = height
        videoBitrate = bitrate
        this.fps = fps
        this.iFrameInterval = iFrameInterval
        this.rotation = rotation
        this.profile = profile
        this.level = level
        // Always true; the library returns false when it cannot configure the video encoder.
        return true
    }

    fun prepareAudio(sampleRate: Int, isStereo: Boolean, bitrate: Int): Boolean {
        this.sampleRate = sampleRate
        this.isStereo = isStereo
        audioBitrate = bitrate
        // Always true, even where the library's audio encoder would fail.
        return true
    }

    fun setVideoBitrateOnFly(bitrate: Int) {
        // Only recorded; no encoder bitrate changes, unlike the library.
        videoBitrate = bitrate
    }

    fun setFpsListener(callback: (Int) -> Unit) {
        oyenteDeFps = callback
    }

    /** Sin codificador no hay fallos que avisar. */
    fun setEncoderErrorCallback(@Suppress("UNUSED_PARAMETER") callback: CodecErrorCallback) {}

    /** Sin codificador no hay cuadro clave que pedir. */
    fun requestKeyframe() {}

    /** Like the Java library, it takes the view's surface unchecked (null before it exists). */
    @Suppress("UNUSED_PARAMETER")
    fun startPreview(surface: Surface?, width: Int, height: Int) {
        isOnPreview = true
        ajustarLaMarcha()
    }

    /** Suelta la vista; las fuentes siguen mientras haya emisión o grabación. */
    fun stopPreview(@Suppress("UNUSED_PARAMETER") keepRunning: Boolean) {
        isOnPreview = false
        ajustarLaMarcha()
    }

    fun startStream(type: MultiType, index: Int, url: String) {
        getStreamClient(type, index).connect(url)
        ajustarLaMarcha()
    }

    fun getStreamClient(type: MultiType, index: Int): StreamBaseClient = clientes.getValue(type)[index]

    /** Crea el archivo en [path] (solo una caja `ftyp`) y avisa el estado a [listener]. */
    fun startRecord(
        path: String,
        @Suppress("UNUSED_PARAMETER") tracks: RecordController.RecordTracks,
        listener: RecordController.Listener,
    ) {
        val archivo = File(path)
        archivo.parentFile?.mkdirs()
        archivo.writeBytes(CAJA_FTYP)
        synchronized(this) {
            grabacionAvisada = false
            grabacion = listener
        }
        listener.onStatusChange(RecordController.Status.STARTED)
        ajustarLaMarcha()
    }

    fun stopRecord() {
        val listener = synchronized(this) { grabacion.also { grabacion = null } } ?: return
        listener.onStatusChange(RecordController.Status.STOPPED)
        ajustarLaMarcha()
    }

    /** Cambia la fuente de video; si el motor corre, apaga la vieja y enciende la nueva. */
    @Synchronized
    fun changeVideoSource(source: VideoSource) {
        if (corriendo) videoSource.stop()
        videoSource = source
        if (corriendo) source.start()
    }

    /** Corta las salidas, la grabación y la previa, y suelta el hilo del motor. */
    fun release() {
        clientes.values.flatten().forEach { it.stop() }
        stopRecord()
        isOnPreview = false
        ajustarLaMarcha()
        planificador.shutdownNow()
    }

    /** Las fuentes y los cuadros corren mientras haya previa, una salida o una grabación. */
    @Synchronized
    private fun ajustarLaMarcha() {
        val debeCorrer = isOnPreview || isRecording || clientes.values.any { lista -> lista.any { it.activo } }
        if (debeCorrer == corriendo) return
        corriendo = debeCorrer
        if (debeCorrer) {
            videoSource.start()
            audioSource.start(sampleRate, isStereo)
            cuadrosDelSegundo = 0
            inicioDelSegundoNs = System.nanoTime()
            val periodo = 1000L / fps.coerceAtLeast(1)
            tic = planificador.scheduleAtFixedRate({ cuadro() }, periodo, periodo, TimeUnit.MILLISECONDS)
        } else {
            tic?.cancel(false)
            tic = null
            videoSource.stop()
            audioSource.stop()
        }
    }

    /** Un cuadro de video: sale por las salidas conectadas y entra en la grabación. */
    private fun cuadro() {
        clientes.values.forEach { lista -> lista.forEach { it.contarCuadro() } }
        val avisar = synchronized(this) {
            grabacion?.takeIf { !grabacionAvisada }?.also { grabacionAvisada = true }
        }
        avisar?.onStatusChange(RecordController.Status.RECORDING)
        cuadrosDelSegundo++
        val ahora = System.nanoTime()
        if (ahora - inicioDelSegundoNs >= 1_000_000_000L) {
            oyenteDeFps?.invoke(cuadrosDelSegundo)
            cuadrosDelSegundo = 0
            inicioDelSegundoNs = ahora
        }
    }

    private companion object {
        /** Una caja `ftyp` de MP4: lo único que se escribe en el archivo de la grabación. */
        val CAJA_FTYP = byteArrayOf(0, 0, 0, 20) + "ftypisom".toByteArray() +
            byteArrayOf(0, 0, 2, 0) + "isom".toByteArray()
    }
}
