package com.briretix.tallycast.streaming

/**
 * La foto de salud de una emisión que va al aire: el tiempo acumulado y lo
 * que el encoder informó de tasa y fps.
 *
 * Lo que no se sabe viene nulo: no se inventa ni se estima.
 */
data class SaludDeLaEmision(
    val segundosAlAire: Long = 0,
    val bitrateBps: Long? = null,
    val fps: Int? = null,
) {
    /** Hay con qué llenar al menos una línea del cartel. */
    val hayDatos: Boolean
        get() = segundosAlAire > 0 || bitrateBps != null || fps != null

    /** Lo que el encoder se calla, para decirlo en vez de inventarlo. */
    val faltantes: List<DatoDelDirecto>
        /**
         * Only bitrate and fps can be listed, in that order. The list is empty when both are
         * known.
         */
        get () = buildList {
            if (bitrateBps == null) add(DatoDelDirecto.BITRATE)
            if (fps == null) add(DatoDelDirecto.FPS)
        }
}
