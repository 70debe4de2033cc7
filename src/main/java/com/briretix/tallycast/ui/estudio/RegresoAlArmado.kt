package com.briretix.tallycast.ui.estudio

import android.content.Context
import android.content.Intent

/**
 * La vuelta del estudio al armado de la transmisión (el asistente).
 */
object RegresoAlArmado {
    /**
     * The wizard is named by its class name: it opens the studio itself, so naming its class here
     * would tie this layer of the studio to it.
     */
    private const val ASISTENTE = "com.briretix.tallycast.ui.preparacion.AsistenteActivity"

    /**
     * Abre el asistente. Con alguna salida todavía al aire el estudio queda debajo, vivo; si no,
     * se vuelve al asistente que ya esté en la pila y el estudio se cierra.
     */
    fun abrir(contexto: Context, hayAlgunoEnVivo: Boolean) {
        val intent = Intent().setClassName(contexto, ASISTENTE)
        if (!hayAlgunoEnVivo) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        contexto.startActivity(intent)
    }
}
