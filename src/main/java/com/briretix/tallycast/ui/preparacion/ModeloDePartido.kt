package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista

/**
 * Todo lo que muestra el paso de partido. Los equipos son `null` mientras no
 * los hay; el deporte, mientras la persona no lo elige.
 */
data class ModeloDePartido(
    val local: EquipoEnLaLista?,
    val visitante: EquipoEnLaLista?,
    val deporte: Deporte?,
) {
    /** Con los dos equipos distintos se puede avanzar. */
    val puedeContinuar: Boolean get() = local != null && visitante != null && local.id != visitante.id
}
