package com.briretix.tallycast.ui

import android.content.Context
import android.content.SharedPreferences
import com.briretix.tallycast.R
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.MatchStateCodec

/**
 * Reanuda el último partido guardado cuando coinciden los equipos del marcador.
 */
class ReanudarElPartido(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /** Carga el último partido y lo deja como el vigente. Falso si no hay, o es de otros equipos. */
    fun reanudar(equipoLocal: String, equipoVisitante: String): Boolean {
        val guardado = prefs.getString(contexto.getString(R.string.ultimo_key), null)
        // Returns false both when nothing is stored and when decode yields null.
        val estado = guardado?.let(MatchStateCodec::decode) ?: return false
        // Names must match exactly and in order; swapped home and away do not resume.
        if (estado.equipo1 != equipoLocal || estado.equipo2 != equipoVisitante) return false
        // Re-encodes the decoded state under the current-match key; apply writes asynchronously.
        prefs.edit()
            .putString(contexto.getString(R.string.partido_key), MatchStateCodec.encode(estado))
            .apply()
        return true
    }

    /** El último partido guardado; null si no hay ninguno o no se puede leer. */
    fun ultimo(): MatchState? =
        prefs.getString(contexto.getString(R.string.ultimo_key), null)
            ?.let(MatchStateCodec::decode)
}
