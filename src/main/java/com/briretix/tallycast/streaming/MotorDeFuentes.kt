package com.briretix.tallycast.streaming

/**
 * Lo mínimo que expone el motor sobre sus fuentes: poner un archivo,
 * volver a la cámara y avisar cuando una fuente cae.
 */
interface MotorDeFuentes {
    /**
     * Callers that omit enBucle pass false; desdeMs has no default.
     */
    fun ponerArchivo(
        ruta: String,
        desdeMs: Long,
        enBucle: Boolean = false,
    )

    fun ponerCamara()

    /** Avisa del fallo de una fuente con un detalle para el operador. */
    fun informarFallo(detalle: String)
}
