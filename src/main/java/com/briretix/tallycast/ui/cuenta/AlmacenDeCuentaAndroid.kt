/*
 * Implements the account store on SharedPreferences. Connected accounts go through CuentaGuardada,
 * a pending connection is one separator-joined string of escaped fields, and service settings come
 * from per-key overrides with fallbacks.
 */
package com.briretix.tallycast.ui.cuenta

import android.content.Context
import android.content.SharedPreferences
import com.briretix.tallycast.R
import com.briretix.tallycast.core.FieldCodec
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.AlmacenDeCuenta
import com.briretix.tallycast.core.auth.CuentaConectada
import com.briretix.tallycast.core.auth.PendienteDeCuenta
import com.briretix.tallycast.core.auth.ServiciosDeLasPlataformas
import com.briretix.tallycast.ui.CuentaGuardada

/**
 * [AlmacenDeCuenta] en las preferencias de la app: las cuentas con [CuentaGuardada], la conexión
 * pendiente bajo `<cuenta_key>_pendiente`, y los servicios con las credenciales de los recursos y
 * las direcciones públicas, salvo que las preferencias digan otra cosa (ver [servicios]).
 */
class AlmacenDeCuentaAndroid(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) : AlmacenDeCuenta {

    /**
     * Every account read and write goes through this helper, over the same preferences.
     */
    private val cuentas = CuentaGuardada(prefs, contexto)

    override fun leerTodas(): Map<Plataforma, CuentaConectada> = cuentas.leerTodas()

    override fun guardar(cuenta: CuentaConectada) = cuentas.guardar(cuenta)

    override fun borrar(plataforma: Plataforma) = cuentas.borrar(plataforma)

    override fun pendiente(): PendienteDeCuenta? {
        // A missing key returns null; otherwise the text is split on FieldCodec's separator and
        // each field is unescaped, the reverse of guardarPendiente.
        val campos = FieldCodec.split(prefs.getString(clavePendiente, null) ?: return null).map(FieldCodec::unescape)
        // Any count other than five fields is treated as no pending connection, not as an error.
        if (campos.size != 5) return null
        // The platform must match an enum name exactly; an unknown name also gives null.
        val plataforma = Plataforma.entries.firstOrNull { it.name == campos[0] } ?: return null
        // Only "1" reads as a failure; any other text means false.
        return PendienteDeCuenta(plataforma, campos[1] == "1", campos[2], campos[3], campos[4])
    }

    override fun guardarPendiente(pendiente: PendienteDeCuenta?) {
        // Field order matches what pendiente reads: platform, failure as 1 or 0, detalle, estado,
        // verificador. Escaping each field keeps a separator inside the text from adding fields.
        val texto = pendiente?.run {
            listOf(plataforma.name, if (fallo) "1" else "0", detalle, estado, verificador)
                .joinToString(FieldCodec.SEPARATOR.toString(), transform = FieldCodec::escape)
        }
        // Passing null removes the key, so pendiente then returns null.
        prefs.edit().apply { if (texto == null) remove(clavePendiente) else putString(clavePendiente, texto) }.apply()
    }

    /**
     * Cada ajuste se lee de las preferencias bajo su clave ([YOUTUBE_CLIENT_ID], [FACEBOOK_APP_ID],
     * [DIRECCION_CUENTAS_GOOGLE], [DIRECCION_API_GOOGLE], [DIRECCION_GRAFO_FACEBOOK]); sin ella, las
     * credenciales salen de los recursos y las direcciones son las públicas.
     */
    override fun servicios(): ServiciosDeLasPlataformas {
        // A default instance supplies the public addresses used when no override is stored.
        val publicos = ServiciosDeLasPlataformas()
        return ServiciosDeLasPlataformas(
            idDeClienteDeYoutube = ajuste(YOUTUBE_CLIENT_ID) ?: contexto.getString(R.string.youtube_client_id),
            idDeAppDeFacebook = ajuste(FACEBOOK_APP_ID) ?: contexto.getString(R.string.facebook_app_id),
            cuentasDeGoogle = ajuste(DIRECCION_CUENTAS_GOOGLE) ?: publicos.cuentasDeGoogle,
            apiDeGoogle = ajuste(DIRECCION_API_GOOGLE) ?: publicos.apiDeGoogle,
            grafoDeFacebook = ajuste(DIRECCION_GRAFO_FACEBOOK) ?: publicos.grafoDeFacebook,
        )
    }

    private fun ajuste(clave: String): String? = prefs.getString(clave, null)

    /**
     * Built from the cuenta_key resource each time it is read.
     */
    private val clavePendiente: String get() = "${contexto.getString(R.string.cuenta_key)}_pendiente"

    /**
     * Preference keys read by servicios; storing a value under one replaces the resource or public
     * default.
     */
    companion object {
        const val YOUTUBE_CLIENT_ID = "youtube_client_id"
        const val FACEBOOK_APP_ID = "facebook_app_id"
        const val DIRECCION_CUENTAS_GOOGLE = "direccion_cuentas_google"
        const val DIRECCION_API_GOOGLE = "direccion_api_google"
        const val DIRECCION_GRAFO_FACEBOOK = "direccion_grafo_facebook"
    }
}
