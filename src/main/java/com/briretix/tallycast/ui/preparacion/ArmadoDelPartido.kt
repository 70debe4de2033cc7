package com.briretix.tallycast.ui.preparacion

/**
 * Estado del armado de un partido: los ids de los equipos elegidos para
 * cada lado y el deporte al que pertenecen. Las funciones que lo cambian
 * devuelven siempre un [ArmadoDelPartido] nuevo.
 *
 * @property deporte el deporte de los dos equipos de este armado, o `null`
 * si todavía no hay ninguno elegido.
 */
data class ArmadoDelPartido<D>(
    val localId: String? = null,
    val visitanteId: String? = null,
    val deporte: D? = null,
)
