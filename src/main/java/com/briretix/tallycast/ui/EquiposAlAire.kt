package com.briretix.tallycast.ui

import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.Equipo

/**
 * Busca en la biblioteca los equipos local y visitante de un partido por su
 * nombre.
 */
class EquiposAlAire(private val biblioteca: Biblioteca) {

    /**
     * Última resolución hecha; si se pide otra vez el mismo par de nombres
     * se devuelve sin volver a buscar.
     */
    private var ultimo: Pair<Clave, EquiposDelPartido>? = null

    fun resolver(local: String, visitante: String): EquiposDelPartido {
        val clave = Clave(local, visitante)
        // Only the last pair is kept; repeating it skips the library, so later library changes go
        // unseen.
        ultimo?.takeIf { it.first == clave }?.let { return it.second }
        return buscar(local, visitante).also { ultimo = clave to it }
    }

    private fun buscar(local: String, visitante: String): EquiposDelPartido {
        val equipos = biblioteca.equipos()
        if (equipos.isEmpty()) return EquiposDelPartido.NADA
        return EquiposDelPartido(equipo(equipos, local), equipo(equipos, visitante))
    }

    /**
     * Blank names never match; otherwise exact, case-sensitive match, and the first of duplicate
     * names wins.
     */
    private fun equipo(equipos: List<Equipo>, nombre: String): Equipo? =
        if (nombre.isBlank()) null else equipos.firstOrNull { it.nombre == nombre }

    private data class Clave(val local: String, val visitante: String)
}
