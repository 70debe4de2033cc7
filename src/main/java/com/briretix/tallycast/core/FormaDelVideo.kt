package com.briretix.tallycast.core

/** Holds the video's current shape (orientation) in memory. */
class FormaDelVideo(formaInicial: Orientacion) {
    /**
     * Only elegir changes this value. Going on air leaves it as it is.
     */
    var actual: Orientacion = formaInicial
        private set

    /** Hook for going on air; there is nothing to update. */
    fun alSalirAlAire() = Unit

    /** Sets the current shape and returns it. */
    fun elegir(forma: Orientacion): Orientacion {
        actual = forma
        return actual
    }
}
