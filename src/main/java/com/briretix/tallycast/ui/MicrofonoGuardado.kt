package com.briretix.tallycast.ui

import android.content.Context
import android.content.SharedPreferences

import com.briretix.tallycast.R

/**
 * Si el micrófono está silenciado, guardado entre usos (SharedPreferences). `false` = sin silenciar.
 */
class MicrofonoGuardado(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /** Lee el último estado guardado del micrófono (por defecto, sin silenciar). */
    fun leer(): Boolean = prefs.getBoolean(contexto.getString(R.string.micro_silenciado_key), false)

    /** Guarda el estado del micrófono de forma asíncrona. */
    fun guardar(silenciado: Boolean) {
        // The key must match the one in leer. apply() updates memory at once and writes to disk in
        // the background.
        prefs.edit().putBoolean(contexto.getString(R.string.micro_silenciado_key), silenciado).apply()
    }
}
