package com.briretix.tallycast.ui

import android.content.Context
import android.content.SharedPreferences

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.OrientacionCodec

/**
 * La orientación guardada entre usos (SharedPreferences), codificada con [OrientacionCodec].
 */
class OrientacionGuardada(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /** La orientación guardada, o [Orientacion.POR_DEFECTO] si no hay o no se puede decodificar. */
    fun leer(): Orientacion {
        val guardado = prefs.getString(contexto.getString(R.string.orientacion_key), null)
        // A missing value, or a null returned by decode, falls back to the default orientation.
        return guardado?.let { OrientacionCodec.decode(it) } ?: Orientacion.POR_DEFECTO
    }

    /**
     * The value is stored encoded under the same key that leer decodes. apply() writes it to disk
     * in the background.
     */
    fun guardar(orientacion: Orientacion) {
        prefs.edit()
            .putString(contexto.getString(R.string.orientacion_key), OrientacionCodec.encode(orientacion))
            .apply()
    }
}
