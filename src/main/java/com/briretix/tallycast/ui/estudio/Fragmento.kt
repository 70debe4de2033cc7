package com.briretix.tallycast.ui.estudio

/**
 * Un tramo del video: dónde arranca y dónde termina, en milisegundos.
 */
data class Fragmento(val inicioMs: Long, val finMs: Long) {
    /**
     * Recomputed on every read and not checked: inicioMs 5000, finMs 2000 gives -3000.
     */
    val largoMs: Long get() = finMs - inicioMs
}
