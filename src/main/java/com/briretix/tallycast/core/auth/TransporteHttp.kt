package com.briretix.tallycast.core.auth

/**
 * Cliente HTTP mínimo que usa el flujo OAuth.
 *
 * Los errores de red o de protocolo se reportan con excepciones; las
 * respuestas con cualquier código se devuelven como la [RespuestaHttp]
 * completa, para que las interprete quien llama según el código y el cuerpo.
 */
interface TransporteHttp {
    /** POST con cuerpo de formulario `application/x-www-form-urlencoded`. */
    fun postFormulario(direccion: String, cuerpo: String): RespuestaHttp

    /** POST con cuerpo JSON y la cabecera `Authorization` indicada. */
    fun postJson(direccion: String, cuerpo: String, autorizacion: String): RespuestaHttp

    /** GET, con la cabecera `Authorization` sólo si se indica. */
    fun get(direccion: String, autorizacion: String? = null): RespuestaHttp
}
