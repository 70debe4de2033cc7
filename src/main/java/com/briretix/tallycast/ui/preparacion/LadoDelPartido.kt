package com.briretix.tallycast.ui.preparacion

/**
 * Los dos lados de un partido.
 */
enum class LadoDelPartido {
    /**
     * There are only these two sides, so a `when` over them is exhaustive.
     */
    LOCAL,
    VISITANTE,
}
