package com.briretix.tallycast.ui.escenas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.DatosDeLaEscena
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista

/**
 * Lo que el operador eligió con los desplegables para la muestra
 * del popup: deporte, local y visitante. Empieza en el primer
 * deporte de la lista y, si no hay equipos, cae a los nombres
 * por defecto.
 *
 * Si se entra con un partido, arranca con ese partido elegido.
 */
class SeleccionDeLaMuestra(
    private val equipos: List<EquipoEnLaLista>,
    private val partido: MuestraDelPartido? = null,
) {
    val deportes: List<Deporte> = Deporte.entries.toList()

    /**
     * The match's sport comes first; Deporte.porDefecto is used only if the enum has no entries.
     */
    var deporte: Deporte by mutableStateOf(
        partido?.deporte ?: deportes.firstOrNull() ?: Deporte.porDefecto,
    )
        private set

    // Los ids guardados (no la lista): si el equipo elegido ya no
    // está en la lista, el computado cae al primero disponible sin
    // quedar con un desplegable vacío.
    private var localElegido: String? by mutableStateOf(partido?.localId)
    private var visitanteElegido: String? by mutableStateOf(partido?.visitanteId)

    /** Equipos del deporte elegido (orden del catálogo). */
    val delDeporte: List<EquipoEnLaLista>
        get() = equipos.filter { it.deporte == deporte }

    /**
     * A stored id not among this sport's teams falls back to the first team; null when the sport
     * has none.
     */
    val local: EquipoEnLaLista?
        get() = delDeporte.firstOrNull { it.id == localElegido }
            ?: delDeporte.getOrNull(0)

    val visitante: EquipoEnLaLista?
        get() {
            val localId = local?.id
            // Never the local team: with teams A and B and both ids set to A, visitante is B. A
            // sport with one team gives null.
            return delDeporte.firstOrNull { it.id == visitanteElegido && it.id != localId }
                ?: delDeporte.firstOrNull { it.id != localId }
        }

    fun elegirDeporte(nuevo: Deporte) {
        // Reselecting the same sport keeps both choices; a new sport clears them so stale ids
        // don't linger.
        if (nuevo == deporte) return
        deporte = nuevo
        localElegido = null
        visitanteElegido = null
    }

    fun elegirLocal(id: String) {
        localElegido = id
    }

    fun elegirVisitante(id: String) {
        visitanteElegido = id
    }

    fun datos(
        localPorDefecto: String,
        visitantePorDefecto: String,
    ): DatosDeLaEscena {
        val equipoLocal = local
        val equipoVisitante = visitante
        val deporteElegido = deporte
        // El partido sólo se pasa si la selección sigue siendo la suya
        // (si el operador cambió algo, manda la selección nueva).
        val filmado = partido?.takeIf { it.esLaSeleccion(deporteElegido, equipoLocal?.id, equipoVisitante?.id) }
        return MuestraDeLaLista.datos(
            equipoLocal,
            equipoVisitante,
            localPorDefecto,
            visitantePorDefecto,
            deporteElegido,
            filmado,
        )
    }
}
