package com.briretix.tallycast.ui

import android.content.Context
import android.content.SharedPreferences
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.CuentaConectada
import com.briretix.tallycast.core.auth.CuentaConectadaCodec

/**
 * La cuenta conectada de cada plataforma, guardada en las preferencias bajo su propia clave.
 */
class CuentaGuardada(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /**
     * Cada plataforma con una cuenta conectada.
     */
    fun leerTodas(): Map<Plataforma, CuentaConectada> =
        Plataforma.entries.mapNotNull { plataforma -> leer(plataforma)?.let { plataforma to it } }.toMap()

    /**
     * La cuenta de la plataforma. Si su clave propia aún no existe, se lee la que quedó bajo la clave vieja.
     */
    fun leer(plataforma: Plataforma): CuentaConectada? {
        val clave = claveDe(plataforma)
        // This checks contains rather than reading for null: once the key exists, even with the
        // empty account that borrar writes, it must not fall back to the old key.
        return if (prefs.contains(clave)) {
            prefs.getString(clave, null)?.let(CuentaConectadaCodec::decode)
        } else {
            cuentaVieja(plataforma)
        }
    }

    fun guardar(cuenta: CuentaConectada) {
        // Only the per-platform key is written and the old key is left untouched. apply() persists
        // asynchronously.
        prefs.edit().putString(claveDe(cuenta.plataforma), CuentaConectadaCodec.encode(cuenta)).apply()
    }

    /** Desconecta la plataforma dejando su clave con una cuenta vacía. */
    fun borrar(plataforma: Plataforma) {
        // Writing an empty account instead of removing the key stops leer from falling back to the
        // old key.
        val edicion = prefs.edit().putString(claveDe(plataforma), CuentaConectadaCodec.encode(null))
        // También se vacía la clave vieja si la cuenta guardada ahí era de esta plataforma.
        if (cuentaVieja(plataforma) != null) {
            // The old key is cleared only when it holds this platform's account, so another
            // platform's account stored there survives.
            edicion.putString(claveVieja, CuentaConectadaCodec.encode(null))
        }
        edicion.apply()
    }

    /**
     * La cuenta guardada bajo la clave vieja, sólo si es de esta plataforma.
     */
    private fun cuentaVieja(plataforma: Plataforma): CuentaConectada? =
        prefs.getString(claveVieja, null)
            ?.let(CuentaConectadaCodec::decode)
            ?.takeIf { it.plataforma == plataforma }

    /**
     * For an old key K, this gives K, an underscore, then the enum name. Renaming an enum entry
     * orphans its stored account.
     */
    private fun claveDe(plataforma: Plataforma): String = "${claveVieja}_${plataforma.name}"

    /**
     * This is read from resources on every access, and every per-platform key derives from it.
     */
    private val claveVieja: String get() = contexto.getString(R.string.cuenta_key)
}
