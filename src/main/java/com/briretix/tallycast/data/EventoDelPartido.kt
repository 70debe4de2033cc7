package com.briretix.tallycast.data

import com.briretix.tallycast.core.Lado
import com.briretix.tallycast.core.Mitad

/**
 * Un cambio en el estado de un partido — no necesariamente un gol.
 */
sealed interface EventoDelPartido {

    /**
     * Cuándo ocurrió, en milisegundos.
     */
    val horaMs: Long

    /** Gol. */
    data class Gol(
        override val horaMs: Long,
        val lado: Lado,
        val cuanto: Int,
    ) : EventoDelPartido

    /**
     * Arranque o pausa del reloj.
     */
    data class Reloj(
        override val horaMs: Long,
        val corriendo: Boolean,
    ) : EventoDelPartido

    /**
     * Corte a otro periodo de juego; [destino] es opcional.
     */
    data class Periodo(
        override val horaMs: Long,
        val destino: Int? = null,
    ) : EventoDelPartido

    /**
     * Ajuste a mitad de partido: que el reloj pase a otro valor.
     *
     * [segundosTotales] es el valor completo del reloj.
     */
    data class AjusteDeReloj(
        override val horaMs: Long,
        val segundosTotales: Int,
    ) : EventoDelPartido

    /**
     * Una jugada de pelota.
     */
    data class Beisbol(
        override val horaMs: Long,
        val jugada: Jugada,
    ) : EventoDelPartido {
        /**
         * Sealed, so an exhaustive when over Jugada stops compiling when a new kind of play is
         * added. Each play rides inside one Beisbol event with its own horaMs.
         */
        sealed interface Jugada {
            /** Una base, por número. */
            data class Base(val numero: Int) : Jugada

            /**
             * Single pitches and outs carry no data, so each is a data object: equal only to
             * itself and printed by its name.
             */
            data object Bola : Jugada
            data object Strike : Jugada
            data object Foul : Jugada
            data object Out : Jugada

            /** La cuenta completa: bolas, strikes y outs. */
            data class Cuenta(val bolas: Int, val strikes: Int, val outs: Int) : Jugada

            /** Carreras para un lado. */
            data class Carrera(val lado: Lado, val cuanto: Int) : Jugada

            /** Avance de entradas. */
            data class Entrada(val cuanto: Int) : Jugada

            /**
             * Fijar la mitad del inning a mano.
             */
            data class PonerMitad(val mitad: Mitad) : Jugada
        }
    }
}
