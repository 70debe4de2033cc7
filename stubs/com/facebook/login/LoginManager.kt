package com.facebook.login

import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultRegistryOwner
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Stand-in del inicio de sesión del SDK de Facebook. En vez de mostrar el diálogo de Facebook, pide
 * el diálogo OAuth (`/v19.0/dialog/oauth`, respuesta `token`) al servicio de inicio de sesión cuya
 * dirección da la propiedad del sistema [SERVICIO] (el stand-in ServidorDePlataformas) y lee el token
 * de la redirección. Sin esa propiedad, el inicio de sesión falla: nunca llama a Facebook.
 */
class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).respuesta = callback
    }

    fun logIn(
        activityResultRegistryOwner: ActivityResultRegistryOwner,
        callbackManager: CallbackManager,
        permissions: Collection<String>,
    ) {
        val respuesta = (callbackManager as CallbackManagerImpl).respuesta
        val principal = Handler(Looper.getMainLooper())
        // Reports on the main thread from its own worker, never through
        // CallbackManager.onActivityResult, which is how the SDK delivers the login result.
        Thread {
            val resultado = runCatching { iniciar(permissions.toSet()) }
            principal.post {
                resultado.fold(
                    onSuccess = { if (it == null) respuesta?.onCancel() else respuesta?.onSuccess(it) },
                    onFailure = { respuesta?.onError(it as? FacebookException ?: FacebookException(it.message)) },
                )
            }
        }.start()
    }

    /** null si la persona lo canceló. */
    private fun iniciar(pedidos: Set<String>): LoginResult? {
        val servicio = System.getProperty(SERVICIO) ?: throw FacebookException("No hay servicio de inicio de sesión")
        val idDeLaApp = FacebookSdk.getApplicationId().orEmpty()
        val alcance = pedidos + AccessToken.getCurrentAccessToken()?.permissions.orEmpty()
        val conexion = URL(
            "$servicio/v19.0/dialog/oauth?client_id=${URLEncoder.encode(idDeLaApp, "UTF-8")}" +
                "&redirect_uri=${URLEncoder.encode(RETORNO, "UTF-8")}&response_type=token" +
                "&scope=${URLEncoder.encode(alcance.joinToString(","), "UTF-8")}",
        ).openConnection() as HttpURLConnection
        conexion.instanceFollowRedirects = false
        val destino = try {
            conexion.responseCode
            conexion.getHeaderField("Location") ?: throw FacebookException("Inicio de sesión rechazado (HTTP ${conexion.responseCode})")
        } finally {
            conexion.disconnect()
        }
        val datos = destino.substringAfter('#', destino.substringAfter('?', "")).split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        if (datos["error_reason"] == "user_denied") return null
        val token = datos["access_token"] ?: throw FacebookException(datos["error_description"] ?: "Inicio de sesión rechazado")
        val concedidos = datos["granted_scopes"].orEmpty().split(',').filter { it.isNotEmpty() }.toSet()
        val vence = System.currentTimeMillis() + 1000L * (datos["expires_in"]?.toLongOrNull() ?: 3600L)
        val sesion = AccessToken(token, idDeLaApp, concedidos, vence)
        AccessToken.setCurrentAccessToken(sesion)
        return LoginResult(sesion, concedidos.intersect(pedidos), pedidos - concedidos)
    }

    companion object {
        /** La propiedad del sistema con la dirección del servicio de inicio de sesión. */
        const val SERVICIO = "tallycast.facebook.inicio"

        private const val RETORNO = "fbconnect://success"

        private val instancia = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instancia
    }
}
