package com.briretix.tallycast.ui.preparacion

import android.content.Context
import android.content.SharedPreferences
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.MatchStateCodec
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.OrientacionCodec
import com.briretix.tallycast.ui.Destinos

/**
 * Guarda lo necesario para arrancar el estudio: un partido nuevo, la
 * orientación y los destinos elegidos.
 */
class ArranqueAlEstudio(
    private val contexto: Context,
    private val prefs: SharedPreferences,
) {
    /**
     * Built only on first use, over the same prefs this class writes to.
     */
    private val destinos by lazy { Destinos(prefs, contexto) }

    /** Escribe el partido nuevo y la orientación, y guarda los destinos elegidos, todos activos. */
    fun arrancar(
        deporte: Deporte,
        equipoLocal: String,
        equipoVisitante: String,
        orientacion: Orientacion,
        destinosElegidos: List<Destino>,
    ) {
        val partido = MatchState(deporte, equipoLocal, equipoVisitante)
        // Match and orientation share one editor, so they are applied together; apply() writes to
        // disk in the background.
        prefs.edit()
            .putString(contexto.getString(R.string.partido_key), MatchStateCodec.encode(partido))
            .putString(contexto.getString(R.string.orientacion_key), OrientacionCodec.encode(orientacion))
            .apply()

        // Todos los destinos elegidos quedan activos.
        destinos.guardar(destinosElegidos, destinosElegidos.indices.toSet())
    }
}
