/*
 * Keeps the saved destinations and the indexes of the marked ones as a single encoded string in
 * the preferences, under the key from a string resource.
 */
package com.briretix.tallycast.ui

import android.content.Context
import android.content.SharedPreferences
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.DestinosCodec
import com.briretix.tallycast.core.DestinosGuardados

/**
 * Los destinos guardados en las preferencias y cuáles están marcados.
 */
class Destinos(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /**
     * With no stored value, this gives an empty list with nothing marked.
     */
    fun guardados(): DestinosGuardados =
        prefs.getString(contexto.getString(R.string.destinos_key), null)
            ?.let { DestinosCodec.decode(it) }
            ?: DestinosGuardados(emptyList(), emptySet())

    /**
     * The indexes in activos are positions in destinos, which is how marcados() reads them back.
     */
    fun guardar(destinos: List<Destino>, activos: Set<Int>) {
        prefs.edit()
            .putString(
                contexto.getString(R.string.destinos_key),
                DestinosCodec.encode(destinos, activos),
            )
            .apply()
    }

    /** Solo los marcados. */
    fun marcados(): List<Destino> =
        guardados().let { g -> g.destinos.filterIndexed { i, _ -> i in g.activos } }

    /**
     * Counts every saved destination, marked or not.
     */
    fun cuantos(): Int = guardados().destinos.size
}
