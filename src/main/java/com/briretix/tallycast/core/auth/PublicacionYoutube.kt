/*
 * Prepares a YouTube live with three chained calls (broadcast, stream, bind) using one bearer
 * token. Each call runs only if the one before succeeded; otherwise the failed response is passed
 * along, so the final check reports the first failure. The stream key comes from the stream's
 * ingestion info.
 */
package com.briretix.tallycast.core.auth

import org.json.JSONObject
import java.time.Instant

/**
 * Prepara un directo en YouTube: crea la emisión (título, descripción, visibilidad), crea el stream
 * con su clave y los une. El estudio emite después a la dirección de ingesta con esa clave.
 */
class PublicacionYoutube(
    private val transporte: TransporteHttp,
    private val servicios: ServiciosDeLasPlataformas,
) {
    fun preparar(
        accessToken: String,
        titulo: String,
        descripcion: String,
        visibilidad: VisibilidadDeYoutube,
        ahora: Long,
    ): ResultadoDifusion = try {
        val autorizacion = "Bearer $accessToken"
        val api = "${servicios.apiDeGoogle}/youtube/v3"
        // The broadcast is scheduled at ahora, written as an ISO-8601 UTC instant, and is set to
        // start and stop on its own with the incoming stream.
        val emision = transporte.postJson(
            "$api/liveBroadcasts?part=snippet,status,contentDetails",
            JSONObject()
                .put("snippet", JSONObject().put("title", titulo).put("description", descripcion)
                    .put("scheduledStartTime", Instant.ofEpochMilli(ahora).toString()))
                .put("status", JSONObject().put("privacyStatus", visibilidad.codigoApi).put("selfDeclaredMadeForKids", false))
                .put("contentDetails", JSONObject().put("enableAutoStart", true).put("enableAutoStop", true))
                .toString(),
            autorizacion,
        )
        // When the broadcast failed, stream is that same failed response, so no stream is created
        // and its reason reaches the final check.
        val stream = if (!emision.exitosa) emision else transporte.postJson(
            "$api/liveStreams?part=snippet,cdn",
            JSONObject()
                .put("snippet", JSONObject().put("title", titulo))
                .put("cdn", JSONObject().put("ingestionType", "rtmp").put("resolution", "variable").put("frameRate", "variable"))
                .toString(),
            autorizacion,
        )
        // Read even on failure, where it is empty; bind is then skipped, so the empty id is never
        // sent.
        val id = emision.json().optString("id")
        val union = if (!stream.exitosa) stream else transporte.postJson(
            "$api/liveBroadcasts/bind?part=id&id=$id&streamId=${stream.json().optString("id")}",
            "{}",
            autorizacion,
        )
        // After a failed call clave stays empty, but the union check below reports that failure
        // first.
        val clave = stream.json().optJSONObject("cdn")?.optJSONObject("ingestionInfo")?.optString("streamName").orEmpty()
        when {
            !union.exitosa -> ResultadoDifusion.Error(union.motivo)
            clave.isBlank() -> ResultadoDifusion.Error("YouTube no dio la clave de transmisión")
            else -> ResultadoDifusion.Lista(clave, id)
        }
    } catch (e: Exception) {
        ResultadoDifusion.Error(e.message ?: e.toString())
    }
}
