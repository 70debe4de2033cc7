package com.briretix.tallycast.core

/** Cómo se usa cada destino. */
enum class TipoDestino {
    /**
     * Any exhaustive `when` over these must handle all three.
     */
    EMITIR,

    GRABAR,

    A_MANO,
}
