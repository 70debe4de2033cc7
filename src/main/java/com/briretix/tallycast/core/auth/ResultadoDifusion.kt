/*
 * Carries the outcome of PublicacionYoutube or PublicacionFacebook: a ready stream key and id, or
 * a reason.
 */
package com.briretix.tallycast.core.auth

/** Cómo terminó la preparación de un directo en una plataforma. */
sealed interface ResultadoDifusion {
    /** Lista: la clave de transmisión, el id del directo y, si se conoce, su enlace público. */
    data class Lista(val clave: String, val id: String, val enlace: String? = null) : ResultadoDifusion

    /**
     * The reason is the API's text from RespuestaHttp.motivo, a fixed text when the key is
     * missing, or an exception message.
     */
    data class Error(val motivo: String) : ResultadoDifusion
}
