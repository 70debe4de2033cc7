package com.briretix.tallycast.core

/**
 * Plan de un estudio a partir de los destinos marcados: separa los que no son grabación y anota si
 * entre los marcados hay alguna grabación.
 */
object PlanEstudio {

    /**
     * Keeps the order of non-recording entries; empty input gives an empty list and false.
     */
    fun de(marcados: List<Destino>): PlanDeEstudio =
        PlanDeEstudio(
            marcados.filter { !it.esGrabacion },
            marcados.any { it.esGrabacion },
        )
}
