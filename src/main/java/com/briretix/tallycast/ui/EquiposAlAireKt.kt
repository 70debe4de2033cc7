@file:JvmName("EquiposAlAireKt")

package com.briretix.tallycast.ui

import android.content.Context
import android.content.SharedPreferences
import com.briretix.tallycast.R
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.GuardadoEnPreferencias

/**
 * Arma el resolutor de equipos de la app sobre las preferencias de la app.
 */
fun equiposAlAireDeLaApp(contexto: Context): EquiposAlAire =
    EquiposAlAire(Biblioteca(GuardadoEnPreferencias(prefsDeLaApp(contexto))))

/**
 * The file name comes from a string resource, so every resolver built here reads the same private
 * file.
 */
private fun prefsDeLaApp(contexto: Context): SharedPreferences =
    contexto.getSharedPreferences(contexto.getString(R.string.prefs_name), Context.MODE_PRIVATE)
