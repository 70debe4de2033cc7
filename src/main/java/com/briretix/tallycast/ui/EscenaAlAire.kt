package com.briretix.tallycast.ui

import com.briretix.tallycast.core.Escena

/**
 * La escena que está al aire.
 *
 * [tipo] dice qué cuadro es ([EscenaEmitida.ESCENA] o
 * [EscenaEmitida.REPETICION]).
 *
 * [local]/[visitante] son los equipos que enfrenta la escena
 * ([EquipoDeLaEscena]); [resultado] el marcador ya escrito.
 */
data class EscenaAlAire(
    val tipo: EscenaEmitida = EscenaEmitida.ESCENA,
    val local: EquipoDeLaEscena = EquipoDeLaEscena(),
    val visitante: EquipoDeLaEscena = EquipoDeLaEscena(),
    val resultado: String = "",
    val escena: Escena? = null,
    /** Los datos propios de la escena. */
    val datos: DatosDeLaEscena = DatosDeLaEscena()
) {
    /** Los dos equipos tal y como salen al aire. */
    val equipos get() = EquiposDelMarcador(local.alAire(), visitante.alAire())
}
