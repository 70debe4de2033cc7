package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista

/**
 * La hoja para elegir el equipo de un lado del partido: los equipos que ofrece, el que ya está en
 * ese lado y el que está en el otro.
 */
data class HojaDeEquipos(
    val lado: LadoDelPartido,
    val equipos: List<EquipoEnLaLista>,
    val elegidoId: String?,
    val otroLadoId: String?,
)
