/*
 * ListaDeEquipos.vista builds one group per sport with visible teams, in Deporte.entries order.
 */
package com.briretix.tallycast.ui.biblioteca.equipos

import com.briretix.tallycast.core.Deporte

data class GrupoDeEquipos(val deporte: Deporte, val equipos: List<EquipoEnLaLista>)
