package com.briretix.tallycast.ui.escenas

import com.briretix.tallycast.core.ConjuntoDeEscenas
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.data.EscenasGuardadas
import com.briretix.tallycast.data.GeneradorDeId

/**
 * Caso de uso del listado de escenas: lee, muta y persiste.
 *
 * Cada operación lee la lista actual, aplica el cambio del objeto `ConjuntoDeEscenas`,
 * deja el resultado en el almacén y lo devuelve. Lleva la persistencia inyectada y
 * el generador de id como función. Nombre predeterminado de una escena nueva:
 * "Escena N" con el primer N desocupado a partir de la cantidad de escenas más uno;
 * a la primera escena le damos "Escena 1".
 */
class ModeloDeEscenas(
    private val guardadas: EscenasGuardadas,
    private val nuevoId: () -> String = { GeneradorDeId.aleatorio.nuevo() },
) {

    /** Las escenas guardadas. */
    fun leer(): List<Escena> = guardadas.leer()

    fun activar(id: String, activa: Boolean): List<Escena> =
        aplicar { ConjuntoDeEscenas.activar(it, id, activa) }

    // The name comes from the same list that `aplicar` read, so it cannot clash with that list.
    fun crear(conCamara: Boolean): List<Escena> = aplicar { escenas ->
        ConjuntoDeEscenas.crear(escenas, nombre = nombreLibre(escenas), conCamara = conCamara, nuevoId = nuevoId)
    }

    fun duplicar(id: String): List<Escena> =
        aplicar { ConjuntoDeEscenas.duplicar(it, id, nuevoId) }

    fun renombrar(id: String, nombre: String): List<Escena> =
        aplicar { ConjuntoDeEscenas.renombrar(it, id, nombre) }

    fun borrar(id: String): List<Escena> =
        aplicar { ConjuntoDeEscenas.borrar(it, id) }

    /**
     * Reemplaza la escena por id, o la agrega al final si es nueva.
     */
    fun guardar(escena: Escena): List<Escena> = aplicar { escenas ->
        val indice = escenas.indexOfFirst { it.id == escena.id }
        // `indexOfFirst` gives −1 when absent. Only the first match is replaced.
        if (indice < 0) escenas + escena
        else escenas.toMutableList().also { it[indice] = escena }
    }

    /** Aplica el cambio sobre la lista actual, la guarda y la devuelve. */
    private fun aplicar(cambio: (List<Escena>) -> List<Escena>): List<Escena> =
        cambio(leer()).also(guardadas::guardar)

    /** El primer "Escena N" con N libre, empezando en la cantidad de escenas más uno. */
    private fun nombreLibre(escenas: List<Escena>): String {
        // The search starts after the current count, so lower free numbers are never reused. An
        // empty list gives "Escena 1". With "Escena 1" and "Escena 3", the search tries 3, which
        // is taken, and returns "Escena 4".
        var numero = escenas.size + 1
        // This ends because at most `size` names can block a number.
        while (escenas.any { it.nombre == "Escena $numero" }) numero++
        return "Escena $numero"
    }
}
