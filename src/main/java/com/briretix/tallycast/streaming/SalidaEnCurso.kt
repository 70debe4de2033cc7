package com.briretix.tallycast.streaming

import com.briretix.tallycast.core.EstadoConexion
import com.briretix.tallycast.core.StreamEndpoint
import com.pedro.library.util.streamclient.StreamBaseClient

/**
 * Estado de UNA salida durante el directo: su cliente, el enlace público,
 * su estado de conexión, si llegó a estar al aire, el último motivo de
 * caída y los intentos de reintento. Cada salida evoluciona por su cuenta.
 */
class SalidaEnCurso(
    val nombre: String,
    val endpoint: StreamEndpoint,
    val enlace: String? = null,
) {
    var estado: EstadoConexion = EstadoConexion.CONECTANDO

    var cliente: StreamBaseClient? = null
    var estuvoAlAire = false
        private set
    var intentos = 0
        private set
    var motivo: String? = null
        private set

    /**
     * La plataforma dio la publicación por terminada: desde ahí la salida
     * queda sin conexión y no se reintenta más.
     */
    var publicacionTerminada = false
        private set

    /** Si tras una caída hay que reintentar. */
    val reintenta: Boolean get() = !publicacionTerminada

    fun conexionEstablecida() {
        estuvoAlAire = true
        // Attempts count per outage. A successful connection starts the count again.
        intentos = 0
        motivo = null
        estado = EstadoConexion.AL_AIRE
    }

    fun desconectada() {
        estado = EstadoConexion.FUERA
    }

    fun fallo(
        motivo: String?,
        cuadrosEnviados: Long = cuadrosDelCliente(),
    ): FalloDeEmision {
        // estuvoAlAire is never cleared, so once a connection succeeds every later failure is
        // classified as happening after being on air.
        val fallo = DiagnosticoDeEmision.clasificar(motivo, estuvoAlAire, cuadrosEnviados)
        // A blank or null reason is stored as null.
        this.motivo = motivo?.takeIf { it.isNotBlank() }
        // Publicación terminada: sin conexión y sin reintento; si no, vuelve a conectar.
        if (fallo == FalloDeEmision.PUBLICACION_TERMINADA) {
            // This flag is never cleared, so reintenta stays false for the life of this object.
            publicacionTerminada = true
            estado = EstadoConexion.SIN_CONEXION
        } else {
            estado = EstadoConexion.CONECTANDO
        }
        return fallo
    }

    /**
     * Cantidad de cuadros de video enviados por este cliente, o 0 si no hay
     * cliente o si leerla falla.
     */
    fun cuadrosDelCliente(): Long = runCatching {
        cliente?.sentVideoFrames ?: 0L
    }.getOrDefault(0L)

    fun reintentando(motivo: String?) {
        this.motivo = motivo?.takeIf { it.isNotBlank() }
        // Attempts only grow here until the next conexionEstablecida.
        intentos++
        estado = EstadoConexion.CONECTANDO
    }
}
