package com.briretix.tallycast.ui

import android.graphics.Bitmap

import com.briretix.tallycast.ui.theme.Movimiento

/**
 * Qué transición de escena está al aire en cada momento. Cada transición nueva o cada corte
 * avanza el turno y reemplaza a la que estaba en curso.
 */
class TransicionesAlAire(
    private val tipo: Movimiento.TipoDeTransicion = Movimiento.transicionDeEscenaPorDefecto,
    private val duracionMs: Int = Movimiento.transicionDeEscena,
) {
    /** La transición que está en curso, o null si no hay ninguna. */
    var enCurso: TransicionDeEscena? = null
        private set

    private var turno = 0

    /** Empieza una transición nueva entre esas dos imágenes y la deja en curso. */
    fun empezar(saliente: Bitmap?, entrante: Bitmap?): TransicionDeEscena {
        // The turn advances before building the transition, so each one gets a turn above every
        // earlier transition or cut.
        turno++
        val nueva = TransicionDeEscena(saliente, entrante, turno, tipo, duracionMs)
        enCurso = nueva
        return nueva
    }

    /** Si esa transición sigue siendo la que está en curso. */
    fun sigueVigente(transicion: TransicionDeEscena): Boolean = enCurso === transicion

    /** Termina esa transición, solo si sigue siendo la que está en curso. */
    fun terminar(transicion: TransicionDeEscena) {
        // Identity check: a superseded transition finishing late must not clear the newer one that
        // replaced it.
        if (enCurso === transicion) enCurso = null
    }

    /** Deja entrar la escena sin transición, descartando la que estuviera en curso. */
    fun cortar() {
        // A cut also consumes a turn, so no transition started after it shares one with one
        // started before.
        turno++
        enCurso = null
    }
}
