/*
 * Runs Facebook login through LoginManager. Both entry points share entrar, which sets the app id,
 * registers a fresh callback manager, starts the login and hands the outcome back as a
 * ResultadoDeFacebook. tokenConPermisoDePublicacion later checks the SDK's current token for
 * expiry and the publish permission.
 */
package com.briretix.tallycast.ui.cuenta

import android.content.Context
import androidx.activity.ComponentActivity
import com.briretix.tallycast.R
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * El inicio de sesión de Facebook por su SDK: la cuenta entra con permiso para leer el perfil y sus
 * páginas, y el permiso de publicar un directo se pide aparte, al ir a emitir.
 */
object AccesoFacebook {

    /**
     * Asked at sign-in; the publish permission goes in its own later login.
     */
    private val PERMISOS_DE_LECTURA = listOf("public_profile", "pages_show_list")
    private const val PERMISO_DE_PUBLICACION = "publish_video"

    fun iniciarSesion(actividad: ComponentActivity, alTerminar: (ResultadoDeFacebook) -> Unit) =
        entrar(actividad, PERMISOS_DE_LECTURA, alTerminar)

    /**
     * This login asks for publish_video alone.
     */
    fun pedirPermisoDePublicacion(actividad: ComponentActivity, alTerminar: (ResultadoDeFacebook) -> Unit) =
        entrar(actividad, listOf(PERMISO_DE_PUBLICACION), alTerminar)

    /** El token de la sesión si está vigente y puede publicar; null si no. */
    fun tokenConPermisoDePublicacion(): String? =
        AccessToken.getCurrentAccessToken()
            ?.takeIf { !it.isExpired && PERMISO_DE_PUBLICACION in it.permissions }
            ?.token

    private fun entrar(actividad: ComponentActivity, permisos: List<String>, alTerminar: (ResultadoDeFacebook) -> Unit) {
        // The same preferences the account store reads, so an app id stored under FACEBOOK_APP_ID
        // overrides the resource value.
        val prefs = actividad.getSharedPreferences(actividad.getString(R.string.prefs_name), Context.MODE_PRIVATE)
        FacebookSdk.setApplicationId(AlmacenDeCuentaAndroid(prefs, actividad).servicios().idDeAppDeFacebook)
        // A new callback manager and registration on every call.
        val respuestas = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(respuestas, object : FacebookCallback<LoginResult> {
            // Only the token string is handed back on success.
            override fun onSuccess(result: LoginResult) = alTerminar(ResultadoDeFacebook.Conectado(result.accessToken.token))

            override fun onCancel() = alTerminar(ResultadoDeFacebook.Cancelado)

            // A null error message becomes an empty string.
            override fun onError(error: FacebookException) = alTerminar(ResultadoDeFacebook.Error(error.message.orEmpty()))
        })
        LoginManager.getInstance().logIn(actividad, respuestas, permisos)
    }
}
