/*
 * Links PowerManager's thermal status listener to a callback: encender registers once and reports
 * the current status at once, and apagar unregisters.
 */
package com.briretix.tallycast.streaming

import android.content.Context
import android.os.Build
import android.os.PowerManager

/**
 * Escucha el estado térmico del equipo (API 29 en adelante) y se lo pasa a [alCambiar]: el
 * actual al encenderse y después cada cambio. En equipos anteriores no hace nada.
 */
class GuardiaTermico(
    private val context: Context,
    private val alCambiar: (Int) -> Unit,
) {
    /**
     * Held as Any, with the listener type used only after API checks; non-null means a listener is
     * registered.
     */
    private var oyente: Any? = null

    fun encender() {
        // A second call while registered does nothing, as does any call below API 29.
        if (oyente != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val energia = context.getSystemService(PowerManager::class.java) ?: return
        val nuevo = PowerManager.OnThermalStatusChangedListener { estado -> alCambiar(estado) }
        energia.addThermalStatusListener(nuevo)
        oyente = nuevo
        // Reported after registering, so the caller has a value before the first change.
        alCambiar(energia.currentThermalStatus)
    }

    fun apagar() {
        val viejo = oyente ?: return
        // Cleared before the API check, so a later encender can register again.
        oyente = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        context.getSystemService(PowerManager::class.java)
            ?.removeThermalStatusListener(viejo as PowerManager.OnThermalStatusChangedListener)
    }
}
