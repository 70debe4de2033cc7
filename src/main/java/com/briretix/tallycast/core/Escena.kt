package com.briretix.tallycast.core

/**
 * Una escena del programa. [capas] tiene una entrada por orientación; cada
 * lista conserva el orden de sus elementos.
 */
data class Escena(
    val id: String,
    val nombre: String,
    val deFabrica: EscenaDeFabrica?,
    val conCamara: Boolean,
    val activa: Boolean,
    val fondo: Fondo,
    val capas: Map<Orientacion, List<ElementoDeLaCapa>>,
) {
    /** Derivado de [conCamara], nunca almacenado. */
    val usaCamara: Boolean get() = conCamara

    /** Derivado de [conCamara]: los overlays superiores sólo van sobre la cámara. */
    val overlaysArriba: Boolean get() = conCamara
}
