/*
 * Sends HTTP requests through HttpURLConnection and returns the status code plus the body text as
 * a RespuestaHttp. Each public method picks the verb, the content type and whether to send
 * Authorization, then delegates to ejecutar. That method opens one connection per call, writes any
 * body, reads the response and then disconnects.
 */
package com.briretix.tallycast.core.auth

import java.net.HttpURLConnection
import java.net.URL

/**
 * Implementación de [TransporteHttp] con `HttpURLConnection`, sin
 * dependencias externas.
 */
class TransporteHttpUrl(
    private val tiempoDeConexionMs: Int = 10_000,
    private val tiempoDeLecturaMs: Int = 15_000,
) : TransporteHttp {

    /**
     * Form posts never carry an Authorization header.
     */
    override fun postFormulario(direccion: String, cuerpo: String): RespuestaHttp =
        ejecutar("POST", direccion, cuerpo, "application/x-www-form-urlencoded; charset=utf-8", null)

    override fun postJson(direccion: String, cuerpo: String, autorizacion: String): RespuestaHttp =
        ejecutar("POST", direccion, cuerpo, "application/json; charset=utf-8", autorizacion)

    /**
     * A GET has no body and no Content-Type, so doOutput is never set.
     */
    override fun get(direccion: String, autorizacion: String?): RespuestaHttp =
        ejecutar("GET", direccion, null, null, autorizacion)

    private fun ejecutar(
        metodo: String,
        direccion: String,
        cuerpo: String?,
        tipoDeContenido: String?,
        autorizacion: String?,
    ): RespuestaHttp {
        val conexion = URL(direccion).openConnection() as HttpURLConnection
        conexion.requestMethod = metodo
        conexion.connectTimeout = tiempoDeConexionMs
        // Both timeouts are in milliseconds; going past one throws an exception to the caller.
        conexion.readTimeout = tiempoDeLecturaMs
        // Los redirects 3xx no se siguen: llegan al llamador como respuesta.
        conexion.instanceFollowRedirects = false
        conexion.setRequestProperty("Accept", "application/json")
        tipoDeContenido?.let { conexion.setRequestProperty("Content-Type", it) }
        autorizacion?.let { conexion.setRequestProperty("Authorization", it) }

        return try {
            cuerpo?.let {
                // doOutput must be set before outputStream is requested, and closing the stream
                // with use finishes the body.
                conexion.doOutput = true
                conexion.outputStream.use { salida ->
                    salida.write(it.toByteArray(Charsets.UTF_8))
                }
            }
            val codigo = conexion.responseCode
            // Con un código 2xx el cuerpo viaja en `inputStream`; con cualquier
            // otro, en `errorStream`. Qué cuenta como error lo juzga quien llamó.
            val flujo = if (codigo in 200..299) conexion.inputStream else conexion.errorStream
            // errorStream can be null, for example when there is no body, and the text is then
            // empty.
            val texto = flujo?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            RespuestaHttp(codigo, texto)
        } finally {
            // The finally block also runs when an exception propagates, so the connection is
            // released in every case.
            conexion.disconnect()
        }
    }
}
