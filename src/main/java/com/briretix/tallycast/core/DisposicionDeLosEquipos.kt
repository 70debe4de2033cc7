package com.briretix.tallycast.core

/** Cómo se acomodan los equipos dentro de su caja. */
enum class DisposicionDeLosEquipos {
    /**
     * Each value needs a ratio in proporcionDe; FILA uses 2.1.
     */
    FILA,

    LISTA,
}
