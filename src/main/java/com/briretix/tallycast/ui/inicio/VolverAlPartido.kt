package com.briretix.tallycast.ui.inicio

/**
 * Lo que el inicio necesita para ofrecer volver a un partido que no se termino: los dos equipos y
 * sus goles.
 */
internal data class VolverAlPartido(
    val local: EquipoEnElInicio,
    val visitante: EquipoEnElInicio,
    val golesLocal: Int,
    val golesVisitante: Int,
)
