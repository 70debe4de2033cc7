/*
 * Tracks occupancy of three bases immutably; each toggle returns a changed copy.
 */
package com.briretix.tallycast.core

/** Qué bases están ocupadas. */
data class Bases(
    val primera: Boolean = false,
    val segunda: Boolean = false,
    val tercera: Boolean = false,
) {
    val llenas: Boolean get() = primera && segunda && tercera

    /**
     * Numbers other than 1, 2 or 3 return this unchanged.
     */
    fun alternar(numero: Int): Bases = when (numero) {
        1 -> copy(primera = !primera)
        2 -> copy(segunda = !segunda)
        3 -> copy(tercera = !tercera)
        else -> this
    }
}
