/*
 * Runs account connection against the store. For YouTube, iniciar saves a pending attempt with a
 * random state and a PKCE verifier and builds the consent URL. completar later matches the
 * returning state, exchanges the code, reads the channel, and either clears the pending attempt or
 * marks it failed. Facebook skips the browser: guardarDeFacebook reads the profile and pages with
 * the SDK token and saves the account. completarLaFoto fills in missing photos afterwards, and
 * writes only if the stored account is unchanged. Service addresses are read from the store on
 * every call, so changed settings apply to the next request.
 */
package com.briretix.tallycast.core.auth

import com.briretix.tallycast.core.Plataforma
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

/**
 * Conecta y desconecta las cuentas. YouTube se conecta por el navegador con OAuth (código con PKCE):
 * [iniciar] da la dirección que se abre y la vuelta llega a [completar]. Facebook inicia sesión por su
 * SDK y la app guarda la cuenta con el token que le da ([guardarDeFacebook]).
 */
class FlujoDeCuenta(
    private val transporte: TransporteHttp,
    private val almacen: AlmacenDeCuenta,
) {
    fun iniciar(plataforma: Plataforma): InicioDeConexion {
        val servicios = almacen.servicios()
        return when (plataforma) {
            Plataforma.YOUTUBE -> {
                // The ifBlank lambda returns from iniciar itself, so a blank client id stops
                // before any pending attempt is saved.
                val cliente = servicios.idDeClienteDeYoutube.ifBlank { return InicioDeConexion.FaltaCredencial }
                // Base64url without padding turns the 16 random bytes into a 22-character state
                // and the 32 bytes into a 43-character verifier; 43 is the shortest verifier PKCE
                // allows.
                val pendiente = PendienteDeCuenta(plataforma, estado = azar(16), verificador = azar(32))
                // This is saved before the URL is returned, because completar ignores any return
                // that has no pending attempt with a matching state.
                almacen.guardarPendiente(pendiente)
                // The S256 challenge is the SHA-256 of the verifier text, base64url-encoded
                // without padding, which matches the code_challenge_method sent below.
                val desafio = base64(MessageDigest.getInstance("SHA-256").digest(pendiente.verificador.toByteArray()))
                InicioDeConexion.Abrir(
                    "${servicios.cuentasDeGoogle}/o/oauth2/v2/auth?" + formulario(
                        "client_id" to cliente,
                        "redirect_uri" to RETORNO,
                        "response_type" to "code",
                        "scope" to ALCANCE_DE_YOUTUBE,
                        "state" to pendiente.estado,
                        "code_challenge" to desafio,
                        "code_challenge_method" to "S256",
                    ),
                )
            }
            // Facebook needs only the app id to be set; no pending attempt is stored because its
            // login does not come back through completar.
            Plataforma.FACEBOOK ->
                if (servicios.idDeAppDeFacebook.isBlank()) InicioDeConexion.FaltaCredencial else InicioDeConexion.PorSdk
        }
    }

    /**
     * La vuelta del navegador ([RETORNO] con `code` y `state`, o `error`): cambia el código por el
     * token, lee el canal y guarda la cuenta. Si algo falla, la conexión pendiente queda fallida con
     * el motivo. Una vuelta que no es la de la conexión pendiente se ignora.
     */
    fun completar(retorno: String) {
        val pendiente = almacen.pendiente() ?: return
        // rawQuery keeps the percent-encoding, so values are decoded only once, in leerFormulario.
        val parametros = leerFormulario(URI(retorno).rawQuery.orEmpty())
        // A return without state, with a different state, or arriving after the attempt already
        // failed leaves the store untouched.
        if (pendiente.fallo || pendiente.plataforma != Plataforma.YOUTUBE || parametros["state"] != pendiente.estado) return
        val fallo = try {
            // An error parameter from Google wins and becomes the failure text; otherwise a
            // missing code is sent as empty text and the token endpoint's reason is reported.
            parametros["error"] ?: conectarYoutube(parametros["code"].orEmpty(), pendiente.verificador)
        } catch (e: Exception) {
            // This catches network failures and a token response without access_token, which
            // getString rejects by throwing.
            e.message ?: e.toString()
        }
        // Success (null) clears the pending attempt; a failure keeps it with fallo set, so
        // cancelar leaves it visible.
        almacen.guardarPendiente(fallo?.let { pendiente.copy(fallo = true, detalle = it) })
    }

    /** Null si la cuenta quedó guardada; si no, el motivo. */
    private fun conectarYoutube(codigo: String, verificador: String): String? {
        val servicios = almacen.servicios()
        // redirect_uri and code_verifier must equal the ones used in iniciar, so they come from
        // the same constant and from the pending attempt.
        val token = transporte.postFormulario(
            "${servicios.apiDeGoogle}/oauth2/v4/token",
            formulario(
                "grant_type" to "authorization_code",
                "code" to codigo,
                "client_id" to servicios.idDeClienteDeYoutube,
                "redirect_uri" to RETORNO,
                "code_verifier" to verificador,
            ),
        )
        if (!token.exitosa) return token.motivo
        val accessToken = token.json().getString("access_token")
        val canal = canalDeYoutube(accessToken) ?: return "YouTube no dio el canal de la cuenta"
        // YouTube accounts are saved without pages; only Facebook fills that list.
        almacen.guardar(CuentaConectada(Plataforma.YOUTUBE, canal.first, canal.second, accessToken))
        return null
    }

    /** El nombre y la foto del canal propio; null si no se pudo leer. */
    private fun canalDeYoutube(accessToken: String): Pair<String, String?>? {
        val respuesta = transporte.get(
            "${almacen.servicios().apiDeGoogle}/youtube/v3/channels?part=snippet&mine=true",
            "Bearer $accessToken",
        )
        if (!respuesta.exitosa) return null
        // Only the first item is read, since mine=true asks for the channel of the token's own
        // account.
        val snippet = respuesta.json().optJSONArray("items")?.optJSONObject(0)?.optJSONObject("snippet") ?: return null
        // A missing title becomes an empty name, while a blank thumbnail URL becomes null so
        // completarLaFoto can try again later.
        return snippet.optString("title") to
            snippet.optJSONObject("thumbnails")?.optJSONObject("default")?.optString("url")?.ifBlank { null }
    }

    /** Vuelve del navegador sin terminar: se olvida el intento en curso. Uno fallido queda a la vista. */
    fun cancelar() {
        // With no pending attempt, pendiente()?.fallo is null, which is not false, so nothing is
        // written; a failed attempt is also kept.
        if (almacen.pendiente()?.fallo == false) almacen.guardarPendiente(null)
    }

    /**
     * Guarda la cuenta de Facebook con el token que dio su SDK: el nombre y la foto del perfil, y sus
     * páginas. Si no se puede leer el perfil, queda con el nombre [respaldo] y sin foto.
     */
    fun guardarDeFacebook(plataforma: Plataforma, token: String, respaldo: String) {
        // Any exception or non-2xx answer leaves perfil null instead of failing, so the account is
        // still saved with the fallback name and no photo.
        val perfil = runCatching { transporte.get("${grafo()}/me?fields=name,picture", "Bearer $token") }
            .getOrNull()?.takeIf { it.exitosa }?.json()
        almacen.guardar(
            CuentaConectada(
                plataforma = plataforma,
                nombre = perfil?.optString("name")?.ifBlank { null } ?: respaldo,
                foto = perfil?.let(::fotoDeFacebook),
                accessToken = token,
                paginas = paginasDeFacebook(token).orEmpty(),
            ),
        )
    }

    fun desconectar(plataforma: Plataforma) {
        almacen.borrar(plataforma)
    }

    /**
     * Completa la foto que le falta a la cuenta (la suya o la de alguna página). Devuelve la cuenta
     * completada, ya guardada, o null si no se completó nada o la cuenta ya no es la guardada.
     */
    fun completarLaFoto(cuenta: CuentaConectada): CuentaConectada? = runCatching {
        val completa = when (cuenta.plataforma) {
            // An existing photo is never replaced; the channel is read only when the photo is
            // missing, and a failed read keeps null.
            Plataforma.YOUTUBE -> cuenta.copy(foto = cuenta.foto ?: canalDeYoutube(cuenta.accessToken)?.second)
            Plataforma.FACEBOOK -> {
                val foto = cuenta.foto ?: transporte.get("${grafo()}/me?fields=picture", "Bearer ${cuenta.accessToken}")
                    .takeIf { it.exitosa }?.json()?.let(::fotoDeFacebook)
                // Pages are read again only if some page lacks a photo. Each page takes the photo
                // of the listed page with the same id, and pages no longer listed stay without
                // one.
                val leidas = if (cuenta.paginas.any { it.foto == null }) paginasDeFacebook(cuenta.accessToken).orEmpty() else emptyList()
                cuenta.copy(
                    foto = foto,
                    paginas = cuenta.paginas.map { p -> p.copy(foto = p.foto ?: leidas.firstOrNull { it.id == p.id }?.foto) },
                )
            }
        }
        // Saves only when something changed and the stored account still equals the one passed in,
        // so a reconnection or disconnection made in between is not overwritten by this older
        // copy.
        completa.takeIf { it != cuenta && almacen.leerTodas()[cuenta.plataforma] == cuenta }?.also(almacen::guardar)
    }.getOrNull()

    /** Las páginas que administra la cuenta; null si no se pudieron leer. */
    private fun paginasDeFacebook(token: String): List<ParPaginaFacebook>? {
        val respuesta = runCatching { transporte.get("${grafo()}/me/accounts?fields=id,name,picture", "Bearer $token") }
            .getOrNull()?.takeIf { it.exitosa } ?: return null
        val datos = respuesta.json().optJSONArray("data") ?: return null
        // Entries that are not objects are skipped; a missing id or name reads as empty text.
        return (0 until datos.length()).mapNotNull { i ->
            datos.optJSONObject(i)?.let { ParPaginaFacebook(it.optString("id"), it.optString("name"), fotoDeFacebook(it)) }
        }
    }

    private fun fotoDeFacebook(objeto: org.json.JSONObject): String? =
        objeto.optJSONObject("picture")?.optJSONObject("data")?.optString("url")?.ifBlank { null }

    /**
     * The configured Graph base joined with the version, so with the default base every Facebook
     * call goes under "/v19.0".
     */
    private fun grafo() = "${almacen.servicios().grafoDeFacebook}/$VERSION_DEL_GRAFO"

    companion object {
        /** La dirección a la que Google devuelve al usuario; la recibe la app. */
        const val RETORNO = "com.briretix.tallycast:/oauth2redirect"

        /** La versión de la Graph API que usa la app. */
        const val VERSION_DEL_GRAFO = "v19.0"

        private const val ALCANCE_DE_YOUTUBE = "https://www.googleapis.com/auth/youtube"

        /**
         * Fresh random bytes from SecureRandom, base64url-encoded without padding so they go into
         * a URL unchanged.
         */
        private fun azar(bytes: Int) = base64(ByteArray(bytes).also(SecureRandom()::nextBytes))

        private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

        /** Un cuerpo o una consulta `application/x-www-form-urlencoded`. */
        internal fun formulario(vararg pares: Pair<String, String>): String =
            pares.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }

        /**
         * Pieces without '=' are dropped. The value is everything after the first '=', only values
         * are URL-decoded, and a repeated key keeps its last value.
         */
        private fun leerFormulario(texto: String): Map<String, String> =
            texto.split('&').filter { '=' in it }.associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
    }
}
