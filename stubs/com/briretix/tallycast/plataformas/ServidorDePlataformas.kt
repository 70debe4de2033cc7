/*
 * Answers Google OAuth, YouTube Live and Graph calls from one in-memory HTTP server. Unlike the
 * real services, every code, token and id here comes from one shared counter, tokens never expire,
 * and everything is lost when the process stops.
 */
package com.briretix.tallycast.plataformas

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in, en esta máquina, de los servicios de las plataformas que usa la app (ninguno se alcanza
 * aquí): el consentimiento OAuth de Google (`/o/oauth2/v2/auth`) y su token (`/oauth2/v4/token`), la
 * API de YouTube Live (canal propio, emisión, stream con su clave, unión), el diálogo de inicio de
 * sesión de Facebook (`/v19.0/dialog/oauth`, para el stand-in de su SDK) y la Graph API (perfil,
 * páginas, token de página, live videos). Responde con lo que se le manda: sólo acepta los códigos y
 * tokens que dio, con los permisos que se pidieron, y rechaza un título vacío o de más de 100
 * caracteres como YouTube. Hay una sola persona, con un canal y una página.
 *
 * Se arranca con `main` (puerto, 8090 por defecto) o en proceso con [iniciar] (puerto 0: uno libre).
 */
class ServidorDePlataformas(puerto: Int = 0) {

    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", puerto), 0)
    private val contador = AtomicInteger()
    private val codigos = ConcurrentHashMap<String, Pair<String, String>>()
    private val tokensDeGoogle = ConcurrentHashMap.newKeySet<String>()
    /** Las emisiones creadas, por su id, tal como se pidieron. */
    val emisiones: MutableMap<String, JSONObject> = ConcurrentHashMap()
    private val streams = ConcurrentHashMap.newKeySet<String>()
    private val concedidos = ConcurrentHashMap.newKeySet<String>()
    /** Token de Facebook -> permisos, y a qué página pertenece ("me" si es de la persona). */
    private val tokensDeFacebook = ConcurrentHashMap<String, Pair<Set<String>, String>>()

    /** La dirección base, para los ajustes de la app (todas las direcciones de servicios). */
    val direccion: String get() = "http://127.0.0.1:${servidor.address.port}"

    fun iniciar(): ServidorDePlataformas = apply {
        servidor.createContext("/") { intercambio ->
            try {
                atender(intercambio)
            } catch (e: Exception) {
                responder(intercambio, 500, error(500, e.toString()))
            }
        }
        servidor.start()
    }

    fun detener() = servidor.stop(0)

    private fun atender(x: HttpExchange) {
        val ruta = x.requestURI.path
        val consulta = formulario(x.requestURI.rawQuery)
        val cuerpo = x.requestBody.readBytes().toString(Charsets.UTF_8)
        val token = x.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").orEmpty()
        val base = "http://${x.requestHeaders.getFirst("Host")}"
        when {
            // Google shows a sign-in and consent page; this redirects at once with a code, for any
            // client id.
            ruta == "/o/oauth2/v2/auth" -> {
                val codigo = "c${contador.incrementAndGet()}"
                codigos[codigo] = consulta["code_challenge"].orEmpty() to consulta["client_id"].orEmpty()
                redirigir(x, "${consulta["redirect_uri"]}?code=$codigo&state=${URLEncoder.encode(consulta["state"].orEmpty(), "UTF-8")}")
            }
            ruta == "/oauth2/v4/token" -> {
                val datos = formulario(cuerpo)
                // Only a one-time code with a matching S256 verifier is accepted, and grant_type
                // is ignored, so a refresh request gets invalid_grant here, where Google would
                // refresh.
                val (desafio, cliente) = codigos.remove(datos["code"].orEmpty()) ?: ("" to "")
                val verificado = base64(MessageDigest.getInstance("SHA-256").digest(datos["code_verifier"].orEmpty().toByteArray()))
                if (cliente.isEmpty() || cliente != datos["client_id"] || verificado != desafio) {
                    return responder(x, 400, JSONObject().put("error", "invalid_grant").put("error_description", "Bad Request"))
                }
                val nuevo = "ya29.s${contador.incrementAndGet()}"
                tokensDeGoogle += nuevo
                responder(x, 200, JSONObject().put("access_token", nuevo).put("expires_in", 3599).put("token_type", "Bearer"))
            }
            ruta.startsWith("/youtube/v3/") -> youtube(x, ruta.removePrefix("/youtube/v3/"), consulta, cuerpo, token, base)
            ruta == "/v19.0/dialog/oauth" -> {
                if (consulta["client_id"].isNullOrBlank()) return responder(x, 400, error(101, "Invalid App ID"))
                // Facebook's dialog asks the person to log in and approve; this grants every
                // requested scope at once.
                concedidos += consulta["scope"].orEmpty().split(',').filter { it.isNotBlank() }
                val nuevo = "EAA${contador.incrementAndGet()}"
                tokensDeFacebook[nuevo] = concedidos.toSet() to "me"
                redirigir(x, "${consulta["redirect_uri"]}#access_token=$nuevo&expires_in=5183999" +
                    "&granted_scopes=${URLEncoder.encode(concedidos.joinToString(","), "UTF-8")}")
            }
            ruta.startsWith("/v19.0/") -> grafo(x, ruta.removePrefix("/v19.0/").split('/'), cuerpo, token, base)
            ruta.startsWith("/fotos/") -> {
                val png = Base64.getDecoder().decode(PNG)
                x.responseHeaders.add("Content-Type", "image/png")
                x.sendResponseHeaders(200, png.size.toLong())
                x.responseBody.use { it.write(png) }
            }
            else -> responder(x, 404, error(404, "Not Found"))
        }
    }

    private fun youtube(x: HttpExchange, ruta: String, consulta: Map<String, String>, cuerpo: String, token: String, base: String) {
        if (token !in tokensDeGoogle) return responder(x, 401, error(401, "Request had invalid authentication credentials."))
        when (ruta) {
            "channels" -> responder(x, 200, JSONObject().put("items", JSONArray().put(
                JSONObject().put("id", "UCprueba").put("snippet", JSONObject().put("title", "Canal de prueba")
                    .put("thumbnails", JSONObject().put("default", JSONObject().put("url", "$base/fotos/canal.png")))),
            )))
            "liveBroadcasts" -> {
                // Any HTTP method on this path inserts a broadcast, whereas the real API lists
                // broadcasts on GET.
                val pedido = JSONObject(cuerpo)
                val titulo = pedido.getJSONObject("snippet").optString("title")
                if (titulo.isBlank() || titulo.length > 100) {
                    return responder(x, 400, error(400, "The title is empty or longer than 100 characters."))
                }
                val id = "b${contador.incrementAndGet()}"
                emisiones[id] = pedido
                responder(x, 200, pedido.put("id", id))
            }
            "liveStreams" -> {
                val id = "s${contador.incrementAndGet()}"
                streams += id
                responder(x, 200, JSONObject(cuerpo).put("id", id).put("cdn", JSONObject().put("ingestionType", "rtmp")
                    .put("ingestionInfo", JSONObject().put("streamName", "clave-yt-$id").put("ingestionAddress", "rtmp://127.0.0.1/live2"))))
            }
            "liveBroadcasts/bind" ->
                if (consulta["id"].orEmpty() in emisiones && consulta["streamId"].orEmpty() in streams) {
                    // The real bind returns the whole broadcast; this returns only its id.
                    responder(x, 200, JSONObject().put("id", consulta["id"]))
                } else {
                    responder(x, 404, error(404, "Broadcast or stream not found."))
                }
            else -> responder(x, 404, error(404, "Not Found"))
        }
    }

    private fun grafo(x: HttpExchange, tramos: List<String>, cuerpo: String, token: String, base: String) {
        val (permisos, dueno) = tokensDeFacebook[token]
            ?: return responder(x, 400, error(190, "Invalid OAuth access token - Cannot parse access token"))
        val foto = { nombre: String -> JSONObject().put("data", JSONObject().put("url", "$base/fotos/$nombre.png")) }
        when {
            tramos == listOf("me") -> responder(x, 200, JSONObject().put("id", "1000").put("name", "Persona de prueba").put("picture", foto("perfil")))
            tramos == listOf("me", "accounts") -> responder(x, 200, JSONObject().put("data", JSONArray().put(
                JSONObject().put("id", PAGINA).put("name", "Club de prueba").put("picture", foto("pagina")),
            )))
            tramos == listOf(PAGINA) && x.requestMethod == "GET" -> {
                val deLaPagina = "EAAP${contador.incrementAndGet()}"
                tokensDeFacebook[deLaPagina] = permisos to PAGINA
                responder(x, 200, JSONObject().put("id", PAGINA).put("access_token", deLaPagina))
            }
            tramos.size == 2 && tramos[1] == "live_videos" && x.requestMethod == "POST" -> {
                if (tramos[0] != dueno) return responder(x, 400, error(100, "(#100) The token does not belong to ${tramos[0]}"))
                if ("publish_video" !in permisos) return responder(x, 403, error(200, "(#200) Requires publish_video permission"))
                val id = "l${contador.incrementAndGet()}"
                responder(x, 200, JSONObject().put("id", id).put("stream_url", "rtmp://127.0.0.1/rtmp/clave-fb-$id")
                    .put("secure_stream_url", "rtmps://127.0.0.1:443/rtmp/clave-fb-$id"))
            }
            // Any id starting with l is answered as a live video, even one that was never created,
            // whereas Graph returns an error for unknown ids.
            tramos.size == 1 && tramos[0].startsWith("l") -> responder(x, 200, JSONObject().put("id", tramos[0]).put("video", JSONObject().put("id", "v${tramos[0]}")))
            else -> responder(x, 400, error(100, "(#100) Unknown path"))
        }
    }

    private fun redirigir(x: HttpExchange, destino: String) {
        x.responseHeaders.add("Location", destino)
        x.sendResponseHeaders(302, -1)
        x.close()
    }

    private fun responder(x: HttpExchange, codigo: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        x.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        x.sendResponseHeaders(codigo, bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }

    private fun error(codigo: Int, mensaje: String) =
        JSONObject().put("error", JSONObject().put("code", codigo).put("message", mensaje))

    private fun formulario(texto: String?): Map<String, String> =
        texto.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    companion object {
        const val PAGINA = "2000"

        /** Una imagen PNG de 1x1 para las fotos. */
        private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}

/** Arranca el stand-in en el puerto dado (8090 por defecto) y lo deja corriendo. */
fun main(args: Array<String>) {
    val servidor = ServidorDePlataformas(args.firstOrNull()?.toInt() ?: 8090).iniciar()
    println("Servidor de las plataformas en ${servidor.direccion}")
}
