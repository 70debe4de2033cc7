package com.briretix.tallycast.ui

import com.briretix.tallycast.data.Equipo

/**
 * Los **dos equipos** del partido tal y como salen de la biblioteca; `null`
 * cuando no se encontró el equipo.
 */
data class EquiposDelPartido(
    val local: Equipo? = null,
    val visitante: Equipo? = null
) {
    companion object {
        /**
         * Shared result with both teams missing; equal to EquiposDelPartido().
         */
        val NADA = EquiposDelPartido()
    }
}
