/*
 * Reads and writes the chosen video quality in SharedPreferences as one encoded string, under a
 * key taken from resources.
 */
package com.briretix.tallycast.ui

import android.content.Context
import android.content.SharedPreferences

import com.briretix.tallycast.R
import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.CalidadDeVideoCodec

/**
 * La calidad de video guardada entre usos (SharedPreferences), codificada con [CalidadDeVideoCodec].
 */
class CalidadGuardada(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /** La calidad guardada, o [CalidadDeVideo.POR_DEFECTO] si no hay o no se reconoce. */
    fun leer(): CalidadDeVideo =
        CalidadDeVideoCodec.decode(prefs.getString(contexto.getString(R.string.video_quality_key), null))

    /**
     * apply commits to memory at once and writes to disk in the background, so a leer right after
     * sees the new quality.
     */
    fun guardar(calidad: CalidadDeVideo) {
        prefs.edit()
            .putString(contexto.getString(R.string.video_quality_key), CalidadDeVideoCodec.encode(calidad))
            .apply()
    }
}
