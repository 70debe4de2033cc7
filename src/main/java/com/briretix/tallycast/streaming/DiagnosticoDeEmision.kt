/*
 * Picks the FalloDeEmision for a dropped output from the client's reason text, whether it had been
 * on air, and how many frames it sent.
 */
package com.briretix.tallycast.streaming

/** Clasifica la caída de una salida a partir del motivo que da el cliente. */
object DiagnosticoDeEmision {

    /** Respuestas con las que el servidor rechaza publicar en esa clave. */
    private val RECHAZOS_DEL_SERVIDOR = listOf("badname", "rejected")

    /**
     * Un rechazo del servidor a una salida que ya había enviado cuadros al aire es una
     * publicación terminada; cualquier otra caída tras estar al aire es un corte, y antes de
     * estarlo, un rechazo de la conexión.
     */
    fun clasificar(motivo: String?, estuvoAlAire: Boolean, cuadrosEnviados: Long): FalloDeEmision {
        val texto = motivo.orEmpty().lowercase()
        // Matching looks for substrings after lowercasing, so any casing of a rejection word
        // counts; a null reason never does.
        val rechazo = RECHAZOS_DEL_SERVIDOR.any { it in texto }
        return when {
            // A server rejection means a finished publication only if frames were actually sent;
            // with zero frames it counts as a drop.
            estuvoAlAire && cuadrosEnviados > 0 && rechazo -> FalloDeEmision.PUBLICACION_TERMINADA
            estuvoAlAire -> FalloDeEmision.CAIDA
            else -> FalloDeEmision.RECHAZADA
        }
    }
}
