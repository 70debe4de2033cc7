package com.briretix.tallycast.streaming

/** Por qué cayó una salida. */
enum class FalloDeEmision {
    /** No llegó a estar al aire: el servidor no contesta o la rechazó. */
    RECHAZADA,

    /** Estaba al aire y se cortó. */
    CAIDA,

    /** La plataforma dio la publicación por terminada: no se reintenta. */
    PUBLICACION_TERMINADA,
}
