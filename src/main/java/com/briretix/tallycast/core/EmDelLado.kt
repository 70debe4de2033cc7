package com.briretix.tallycast.core

/** Tamaños de texto, en em. */
object EmDelLado {
    /**
     * These values are multiples of the font size; RELOJ, for example, is 2.7 times it.
     */
    const val CUENTA = 1.8f
    const val BASES = 2.4f
    const val RELOJ = 2.7f
    const val PERIODO = 1.3f
    const val ENTRADA_DEL_BEISBOL = 1.5f
}
