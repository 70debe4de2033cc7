package com.briretix.tallycast.ui.escenas

import com.briretix.tallycast.core.Bases
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.data.Partido

/**
 * Una toma del valor vivo del partido que se reparte al panel de listas, para que la lista de
 * escenas rellene el marcador con datos reales.
 */
data class MuestraDelPartido(
    val deporte: Deporte,
    val localId: String?,
    val visitanteId: String?,
    val marcadorLocal: Int,
    val marcadorVisitante: Int,
    /** El reloj ya formateado. */
    val reloj: String,
    /** El periodo ya rotulado por [MatchState.etiquetaPeriodo]. */
    val periodo: String,
    val entrada: Int,
    val mitad: Mitad,
    val bolas: Int,
    val strikes: Int,
    val outs: Int,
    val bases: Bases,
) {
    /**
     * ¿Este marcador pertenece a ESTA selección?
     *
     * "El mismo partido" quiere decir: el mismo deporte Y los mismos dos equipos de la
     * biblioteca, comparados por sus IDs.
     */
    fun esLaSeleccion(deporte: Deporte, localId: String?, visitanteId: String?): Boolean =
        this.deporte == deporte &&
            this.localId != null && this.localId == localId &&
            this.visitanteId != null && this.visitanteId == visitanteId

    /**
     * When equipos is null both IDs stay null, and esLaSeleccion never matches a null ID, so it
     * returns false for such a snapshot.
     */
    companion object {
        /**
         * La toma del partido, con su reloj formateado en el instante [ahoraMs].
         * Devuelve null si no hay partido.
         */
        fun de(partido: MatchState?, equipos: Partido?, ahoraMs: Long): MuestraDelPartido? =
            partido?.let {
                // marcador1 maps to the local side and marcador2 to the visitor. The clock text is
                // fixed at ahoraMs, so the snapshot does not advance; a later time needs a new
                // call to de.
                MuestraDelPartido(
                    deporte = it.deporte,
                    localId = equipos?.equipoLocalId,
                    visitanteId = equipos?.equipoVisitanteId,
                    marcadorLocal = it.marcador1,
                    marcadorVisitante = it.marcador2,
                    reloj = it.relojTexto(ahoraMs),
                    periodo = it.etiquetaPeriodo(),
                    entrada = it.entrada,
                    mitad = it.mitad,
                    bolas = it.bolas,
                    strikes = it.strikes,
                    outs = it.outs,
                    bases = it.bases,
                )
            }
    }
}
