/*
 * Keeps one shared theme flow for the whole app, seeded on first use from the theme stored in
 * shared preferences. elegir stores the new theme first, then sets the flow so collectors see it.
 */
package com.briretix.tallycast.data

import android.content.Context
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Tema
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PreferenciaDelTema {
    private var flujo: MutableStateFlow<Tema>? = null

    fun estado(context: Context): StateFlow<Tema> = actual(context).asStateFlow()

    fun elegir(context: Context, tema: Tema) {
        val app = context.applicationContext
        TemaGuardado(guardado(app)).guardar(tema)
        actual(app).value = tema
    }

    /**
     * Synchronized so two first callers cannot create two flows; once set, later calls return the
     * same flow whatever context they pass.
     */
    @Synchronized
    private fun actual(context: Context): MutableStateFlow<Tema> {
        val app = context.applicationContext
        flujo?.let { return it }
        val nuevo = MutableStateFlow(TemaGuardado(guardado(app)).leer())
        flujo = nuevo
        return nuevo
    }

    private fun guardado(context: Context): GuardadoDeClaves {
        val prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE)
        return GuardadoEnPreferencias(prefs)
    }
}
