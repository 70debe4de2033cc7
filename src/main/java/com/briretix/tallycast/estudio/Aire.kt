package com.briretix.tallycast.estudio

/** Lo que sale al aire ahora: el vivo, un clip que se está preparando o la repetición. */
sealed interface Aire {
    /** Sale la cámara. */
    data object EnVivo : Aire

    /** Se está armando el clip que va a salir. */
    data object Preparando : Aire

    /**
     * Sale la repetición del fragmento que arranca en [inicioMs] de la hoja y dura [largoMs];
     * [restanteMs] es lo que le queda al aire.
     */
    data class EnRepeticion(
        val inicioMs: Long,
        val largoMs: Long,
        val restanteMs: Long = largoMs,
    ) : Aire
}

/** Hay un clip al aire (la repetición) en vez de la cámara. */
val Aire.conClip: Boolean get() = this is Aire.EnRepeticion
