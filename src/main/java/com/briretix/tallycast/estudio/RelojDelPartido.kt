/*
 * Builds the match clock the studio shows from a MatchState and the current time: elapsed
 * milliseconds become whole seconds, then "M:SS" text.
 */
package com.briretix.tallycast.estudio

import com.briretix.tallycast.core.MatchState

/**
 * La lectura del reloj del partido que muestra el estudio: los segundos jugados, si corre, el
 * periodo en curso y los periodos del deporte. Un deporte sin periodos no tiene reloj.
 */
data class RelojDelPartido(
    val segundos: Int = 0,
    val corriendo: Boolean = false,
    val periodo: String = "",
    val periodos: List<String> = emptyList(),
) {
    /** El béisbol, sin periodos, no lleva reloj. */
    val tieneReloj: Boolean get() = periodos.isNotEmpty()

    /** El reloj como se ve en pantalla: "M:SS", sin tope en los minutos. */
    val texto: String get() = "%d:%02d".format(segundos / 60, segundos % 60)

    /**
     * Elapsed milliseconds are divided by 1000 and truncated, so 61 999 ms reads as 61 seconds and
     * shows as 1:01.
     */
    companion object {
        /** La lectura del reloj de [partido] en el instante [ahoraMs]. */
        fun de(partido: MatchState, ahoraMs: Long): RelojDelPartido = RelojDelPartido(
            segundos = (partido.transcurridoMs(ahoraMs) / 1_000L).toInt(),
            corriendo = partido.relojCorriendo,
            periodo = partido.etiquetaPeriodo(),
            periodos = partido.deporte.periodos,
        )
    }
}
