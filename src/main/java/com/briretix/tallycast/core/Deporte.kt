/*
 * Lists the sports with their clock periods and steps a period index forward or back, clamped so
 * it never leaves 0..ultimoIndice.
 */
package com.briretix.tallycast.core

/**
 * Los deportes que la app sabe llevar. Cada uno trae las etiquetas de sus periodos de reloj, en
 * orden; el béisbol no tiene periodos (se juega por entradas).
 */
enum class Deporte(val periodos: List<String>) {
    FUTBOL(listOf("1T", "2T", "TE", "PEN")),
    /**
     * With no periods ultimoIndice is 0, so siguienteA and anteriorA always return 0 for baseball.
     */
    BEISBOL(emptyList());

    /** El índice del último periodo; 0 si el deporte no tiene periodos. */
    val ultimoIndice: Int get() = periodos.lastIndex.coerceAtLeast(0)

    /** El periodo que sigue a [indice]; el último se queda donde está. */
    fun siguienteA(indice: Int): Int = (indice + 1).coerceIn(0, ultimoIndice)

    /** El periodo anterior a [indice]; el primero se queda donde está. */
    fun anteriorA(indice: Int): Int = (indice - 1).coerceIn(0, ultimoIndice)

    companion object {
        val porDefecto: Deporte = FUTBOL
    }
}
