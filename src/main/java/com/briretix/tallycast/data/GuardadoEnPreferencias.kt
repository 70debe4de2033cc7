/*
 * Backs the key-value store with Android SharedPreferences; each write or removal opens its own
 * editor and applies it, updating memory at once and saving to disk in the background.
 */
package com.briretix.tallycast.data

import android.content.SharedPreferences

/**
 * El [GuardadoDeClaves] sobre SharedPreferences.
 */
class GuardadoEnPreferencias(private val prefs: SharedPreferences) : GuardadoDeClaves {
    override fun leer(clave: String) = prefs.getString(clave, null)
    override fun escribir(clave: String, valor: String) {
        prefs.edit().putString(clave, valor).apply()
    }
    override fun borrar(clave: String) {
        prefs.edit().remove(clave).apply()
    }
    /**
     * Returns keys of every stored value, including non-string ones, not only those written
     * through this class.
     */
    override fun claves() = prefs.all.keys
}
