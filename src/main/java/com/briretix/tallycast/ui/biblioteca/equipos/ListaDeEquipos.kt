package com.briretix.tallycast.ui.biblioteca.equipos

import com.briretix.tallycast.core.Deporte
import java.text.Normalizer

/** El filtrado y la búsqueda de la lista de equipos. */
object ListaDeEquipos {

    /** Con más de cuántos equipos la lista se puede buscar. */
    const val EQUIPOS_PARA_BUSCAR = 8

    /** Los grupos de equipos que pasan el filtro y la búsqueda, los chips de deporte, si se puede buscar y si no queda ninguno. */
    fun vista(
        equipos: List<EquipoEnLaLista>,
        filtro: Deporte? = null,
        busqueda: String = "",
    ): VistaDeEquipos {
        // The query and names share normalizar, so "Éq" matches "equipo"; a blank query matches
        // every name.
        val consulta = normalizar(busqueda.trim())
        val visibles = equipos.filter { equipo ->
            (filtro == null || equipo.deporte == filtro) &&
                (consulta.isEmpty() || normalizar(equipo.nombre).contains(consulta))
        }
        // Groups follow Deporte.entries order, not input order; sports without visible teams get
        // no group.
        val grupos = Deporte.entries.mapNotNull { deporte ->
            visibles.filter { it.deporte == deporte }.takeIf { it.isNotEmpty() }?.let {
                GrupoDeEquipos(deporte, it)
            }
        }
        // Chips count all teams, ignoring filter and search; they appear only with two or more
        // sports, led by a null chip.
        val chips = Deporte.entries
            .filter { deporte -> equipos.any { it.deporte == deporte } }
            .takeIf { it.size > 1 }
            ?.let { deportes -> listOf(ChipDeDeporte(null)) + deportes.map { ChipDeDeporte(it) } }
            .orEmpty()
        // Strictly greater than 8: searchable from 9 teams up.
        return VistaDeEquipos(grupos, chips, equipos.size > EQUIPOS_PARA_BUSCAR, visibles.isEmpty())
    }

    /** Minúsculas sin tildes ni diacríticos, para la búsqueda. */
    fun normalizar(texto: String): String =
        Normalizer.normalize(texto, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase()
}
