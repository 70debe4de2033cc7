/*
 * Sends the studio back to the setup assistant, handling the activity stack differently depending
 * on whether any output is still live.
 */
package com.briretix.tallycast.ui.estudio

import android.content.Context
import android.content.Intent
import com.briretix.tallycast.ui.preparacion.AsistenteActivity

/**
 * La vuelta del estudio al armado de la transmisión (el asistente).
 */
object RegresoAlArmado {
    /**
     * Abre el asistente. Con alguna salida todavía al aire el estudio queda debajo, vivo; si no,
     * se vuelve al asistente que ya esté en la pila y el estudio se cierra.
     */
    fun abrir(contexto: Context, hayAlgunoEnVivo: Boolean) {
        val intent = Intent(contexto, AsistenteActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an assistant already in the task is reused and the
        // activities above it, the studio included, are finished. Without these flags, a new
        // assistant is stacked on top and the studio keeps running.
        if (!hayAlgunoEnVivo) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        contexto.startActivity(intent)
    }
}
