/*
 * Wraps an HTTP answer so callers can test for success, read the body as JSON without exceptions
 * and get a readable failure reason.
 */
package com.briretix.tallycast.core.auth

import org.json.JSONObject

/** Lo que devuelve [TransporteHttp]: el código HTTP y el cuerpo leído como texto. */
data class RespuestaHttp(val codigo: Int, val cuerpo: String) {
    val exitosa: Boolean get() = codigo in 200..299

    /** El cuerpo como objeto JSON; uno vacío si no lo es. */
    fun json(): JSONObject = runCatching { JSONObject(cuerpo) }.getOrDefault(JSONObject())

    /**
     * Por qué falló, según la respuesta: el `error.message` de las API, el `error_description` o el
     * `error` de OAuth, o el código HTTP.
     */
    val motivo: String
        get() {
            // For {"error":"invalid_grant","error_description":"Bad code"}, error is not an
            // object, so the reason is "Bad code"; with an empty body and code 400 it is "HTTP
            // 400".
            val json = json()
            return json.optJSONObject("error")?.optString("message")?.takeIf { it.isNotBlank() }
                ?: json.optString("error_description").takeIf { it.isNotBlank() }
                ?: json.optString("error").takeIf { it.isNotBlank() }
                ?: "HTTP $codigo"
        }
}
