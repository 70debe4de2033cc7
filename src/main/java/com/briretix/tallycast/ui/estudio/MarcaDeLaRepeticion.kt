package com.briretix.tallycast.ui.estudio

/** Marca puesta sobre la repetición, a `enMs` milisegundos. */
data class MarcaDeLaRepeticion(
    val enMs: Long,
    val tipo: TipoDeMarca = TipoDeMarca.GOL,
)
