/*
 * Creates a Facebook live video and turns the answer into a ResultadoDifusion. For a page, it
 * first gets that page's own access token using the user token. It then posts the live video,
 * takes the stream key out of the returned ingest URL and, as a best effort, looks up the video id
 * for the public link. Any exception becomes an Error carrying its message.
 */
package com.briretix.tallycast.core.auth

import com.briretix.tallycast.core.EnlacePublicacion
import com.briretix.tallycast.core.Plataforma
import org.json.JSONObject

/**
 * Prepara un directo en Facebook, en el perfil o en una página (con el token de la página): crea el
 * live video con título y descripción, y la visibilidad sólo en el perfil. Da la clave de la
 * dirección de ingesta y el enlace público del video.
 */
class PublicacionFacebook(
    private val transporte: TransporteHttp,
    private val servicios: ServiciosDeLasPlataformas,
) {
    /** [ahora] no hace falta: el directo se crea para emitir ya (`LIVE_NOW`). */
    @Suppress("UNUSED_PARAMETER")
    fun preparar(
        accessToken: String,
        destino: DestinoDeFacebook,
        titulo: String,
        descripcion: String,
        visibilidad: VisibilidadDeFacebook,
        ahora: Long,
    ): ResultadoDifusion = try {
        // Uses the same Graph version as FlujoDeCuenta, so login and publishing call one API
        // version.
        val grafo = "${servicios.grafoDeFacebook}/${FlujoDeCuenta.VERSION_DEL_GRAFO}"
        val cuerpo = JSONObject().put("title", titulo).put("description", descripcion).put("status", "LIVE_NOW")
        val (donde, token) = when (destino) {
            DestinoDeFacebook.Perfil -> {
                cuerpo.put("privacy", JSONObject().put("value", visibilidad.codigoApi))
                "me" to accessToken
            }
            is DestinoDeFacebook.Pagina -> {
                // A page is published with its own access token, requested with the user token; if
                // that fails, preparar returns Error at once.
                val pagina = transporte.get("$grafo/${destino.id}?fields=access_token", "Bearer $accessToken")
                if (!pagina.exitosa) return ResultadoDifusion.Error(pagina.motivo)
                destino.id to pagina.json().getString("access_token")
            }
        }
        val video = transporte.postJson("$grafo/$donde/live_videos", cuerpo.toString(), "Bearer $token")
        val json = video.json()
        // The key is whatever follows "/rtmp/" in the secure URL, or in the plain one if the
        // secure one is blank. For ".../rtmp/ABC" it is "ABC", and a URL without "/rtmp/" gives
        // empty text.
        val clave = json.optString("secure_stream_url").ifBlank { json.optString("stream_url") }.substringAfter("/rtmp/", "")
        val id = json.optString("id")
        // A failed request is reported before a missing key, so the API's own reason wins.
        when {
            !video.exitosa -> ResultadoDifusion.Error(video.motivo)
            clave.isBlank() -> ResultadoDifusion.Error("Facebook no dio la clave de transmisión")
            else -> {
                // If this lookup fails, idDelVideo is just left null; the live still counts as
                // ready.
                val idDelVideo = runCatching {
                    transporte.get("$grafo/$id?fields=video", "Bearer $token").takeIf { it.exitosa }
                        ?.json()?.optJSONObject("video")?.optString("id")
                }.getOrNull()
                // The result id is the live video id; the looked-up video id only feeds the link.
                ResultadoDifusion.Lista(clave, id, EnlacePublicacion.de(Plataforma.FACEBOOK, idDelVideo))
            }
        }
    } catch (e: Exception) {
        ResultadoDifusion.Error(e.message ?: e.toString())
    }
}
