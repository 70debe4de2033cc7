package com.briretix.tallycast.core

/**
 * Capas con un lugar por orientación: ayuda a pasar lugares y elementos
 * entre las variantes de cada orientación.
 */
object CapaEntreOrientaciones {

    /** Lleva a [editada] los lugares guardados de [otra], por id. */
    fun reflejar(
        editada: List<ElementoDeLaCapa>,
        otra: List<ElementoDeLaCapa>,
    ): List<ElementoDeLaCapa> {
        // If an id repeats in otra, the last place wins.
        val lugares = otra.associate { capa -> capa.id to capa.lugar }
        return editada.map { capa ->
            // Si la otra ya traía el id, es la misma capa: se copia su sitio.
            val lugar = lugares[capa.id] ?: return@map capa
            // When enElLugar returns null, the element stays as it was.
            capa.enElLugar(lugar) ?: capa
        }
    }

    /**
     * Añade al final de [actual] los elementos de [otras] cuyo id todavía no
     * tiene, sin repetir ids.
     */
    fun unir(
        actual: List<ElementoDeLaCapa>,
        otras: List<List<ElementoDeLaCapa>>,
    ): List<ElementoDeLaCapa> {
        val idsExistentes = actual.mapTo(mutableSetOf()) { it.id }
        // add returns false for an id already seen, so the first occurrence wins, earlier lists
        // take precedence and repeats inside otras are dropped too.
        val faltantes = otras.flatten().filter { idsExistentes.add(it.id) }
        return actual + faltantes
    }
}
