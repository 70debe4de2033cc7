package com.briretix.tallycast.ui.estudio

/**
 * Dónde ponerle marcas a un slider de zoom: el mínimo, y el 1 y el 5 cuando
 * caen dentro del rango.
 */
object MarcasDelZoom {

    private const val REFERENCIA = 1f

    private const val TELEOBJETIVO = 5f

    fun paraElRango(minimo: Float, maximo: Float): List<Float> {
        // Sin un rango válido no hay marcas.
        val hayRango = minimo.isFinite() && maximo.isFinite() && minimo > 0f && maximo > minimo
        if (!hayRango) return emptyList()

        return buildList {
            add(minimo)
            // The strict > keeps a value equal to minimo from being added twice. For example,
            // 0.5..10 gives [0.5, 1, 5] and 1..3 gives [1].
            if (REFERENCIA > minimo && REFERENCIA <= maximo) add(REFERENCIA)
            if (TELEOBJETIVO > minimo && TELEOBJETIVO <= maximo) add(TELEOBJETIVO)
        }.distinct().sorted()
    }
}
