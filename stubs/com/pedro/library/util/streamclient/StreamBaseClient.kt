package com.pedro.library.util.streamclient

// Stand-in for RootEncoder's StreamBaseClient: the client of one output. It speaks no RTMP or SRT:
// it opens a plain TCP connection to the address's host and port on a background thread, reports
// it through the output's ConnectChecker, counts the frames sent while connected and reconnects
// on reTry while retries remain.

import com.pedro.common.ConnectChecker
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

/** El cliente de una salida: su conexión, sus reintentos y los cuadros enviados. */
class StreamBaseClient internal constructor(
    private val checker: ConnectChecker,
    private val planificador: ScheduledExecutorService,
) {
    private val cuadros = AtomicLong()
    private var url: String? = null
    private var socket: Socket? = null
    private var reintentos = 0
    private var reintento: ScheduledFuture<*>? = null

    /** Cuenta cada intento; un hilo de un intento viejo ya no avisa nada. */
    private var intento = 0

    @Volatile
    private var conectado = false

    val sentVideoFrames: Long get() = cuadros.get()

    /** Si la salida está emitiendo (arrancada y no parada). */
    internal val activo: Boolean @Synchronized get() = url != null

    fun setReTries(reTries: Int) {
        synchronized(this) { reintentos = reTries }
    }

    /** Vuelve a conectar tras [delay] ms si quedan reintentos; si no, devuelve false. */
    @Synchronized
    fun reTry(delay: Long, @Suppress("UNUSED_PARAMETER") reason: String): Boolean {
        val destino = url ?: return false
        if (reintentos <= 0) return false
        reintentos--
        cerrar()
        reintento = planificador.schedule({ conectar(destino) }, delay, TimeUnit.MILLISECONDS)
        return true
    }

    internal fun connect(url: String) {
        synchronized(this) { this.url = url }
        conectar(url)
    }

    /** Corta la salida; avisa la desconexión si estaba emitiendo. */
    internal fun stop() {
        synchronized(this) {
            if (url == null) return
            url = null
            cerrar()
        }
        checker.onDisconnect()
    }

    /** Un cuadro de video sale por la salida si está conectada. */
    internal fun contarCuadro() {
        if (conectado) cuadros.incrementAndGet()
    }

    /** Deja el intento en curso sin aviso: su hilo ya no es el vigente. */
    private fun cerrar() {
        intento++
        reintento?.cancel(false)
        reintento = null
        conectado = false
        socket?.let { runCatching { it.close() } }
        socket = null
    }

    private fun vigente(mio: Int) = synchronized(this) { mio == intento && url != null }

    private fun conectar(destino: String) {
        val mio = synchronized(this) {
            if (url != destino) return
            cerrar()
            intento
        }
        // Credentials in the address are never sent, so onAuthError and onAuthSuccess never fire,
        // unlike the library.
        thread(isDaemon = true, name = "cliente-de-salida") {
            checker.onConnectionStarted(destino)
            val s = Socket()
            try {
                val direccion = direccionDe(destino)
                synchronized(this) {
                    if (mio != intento) return@thread
                    socket = s
                }
                s.connect(direccion, ESPERA_DE_CONEXION_MS)
            } catch (e: Exception) {
                runCatching { s.close() }
                if (vigente(mio)) checker.onConnectionFailed(e.message ?: e.toString())
                return@thread
            }
            if (!vigente(mio)) return@thread
            conectado = true
            checker.onConnectionSuccess()
            // Nothing is sent; reading until the peer closes tells when it hangs up.
            try {
                val entrada = s.getInputStream()
                val bufer = ByteArray(1024)
                while (entrada.read(bufer) >= 0) Unit
            } catch (_: IOException) {
            }
            val colgo = synchronized(this) {
                if (mio != intento) return@synchronized false
                conectado = false
                socket = null
                true
            }
            runCatching { s.close() }
            if (colgo) checker.onDisconnect()
        }
    }

    private fun direccionDe(destino: String): InetSocketAddress {
        val uri = URI(destino)
        val esquema = uri.scheme?.lowercase()
        val porDefecto = when (esquema) {
            "rtmp", "rtmps" -> PUERTO_RTMP
            "srt" -> PUERTO_SRT
            else -> throw IllegalArgumentException("protocolo no admitido: $destino")
        }
        val host = uri.host ?: throw IllegalArgumentException("la dirección no tiene host: $destino")
        return InetSocketAddress(host, if (uri.port != -1) uri.port else porDefecto)
    }

    private companion object {
        const val PUERTO_RTMP = 1935
        const val PUERTO_SRT = 9000
        const val ESPERA_DE_CONEXION_MS = 5_000
    }
}
