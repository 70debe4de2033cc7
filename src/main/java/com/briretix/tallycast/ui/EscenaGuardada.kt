package com.briretix.tallycast.ui

import android.content.Context
import android.content.SharedPreferences

import com.briretix.tallycast.R
import com.briretix.tallycast.core.ConjuntoDeEscenas
import com.briretix.tallycast.core.Escena

/**
 * Qué escena está al aire, guardada entre usos (SharedPreferences) por su id.
 */
class EscenaGuardada(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /** La escena guardada entre [escenas]; sin id guardado, o si ya no está, la en-vivo. */
    fun leer(escenas: List<Escena>): Escena =
        ConjuntoDeEscenas.escenaOEnVivo(escenas, prefs.getString(contexto.getString(R.string.escena_key), null))
}
