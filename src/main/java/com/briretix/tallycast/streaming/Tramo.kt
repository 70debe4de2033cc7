package com.briretix.tallycast.streaming

/**
 * Un tramo contiguo de grabación: el rango "desdeMs → hastaMs" que hay en el archivo [ruta].
 *
 * Invariante (no validado en runtime): [desdeMs] ≤ [hastaMs]; [largoMs] nunca es negativo.
 */
data class Tramo(val ruta: String, val desdeMs: Long, val hastaMs: Long) {
    /** Largo del tramo, nunca negativo aunque el rango esté invertido. */
    val largoMs: Long
        get() = (hastaMs - desdeMs).coerceAtLeast(0)
}
