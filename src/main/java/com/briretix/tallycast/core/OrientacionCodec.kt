/*
 * Saves an orientation as its enum name and reads it back, returning null rather than guessing on
 * unknown text.
 */
package com.briretix.tallycast.core

/** Guarda la [Orientacion] por su nombre. */
object OrientacionCodec {
    fun encode(orientacion: Orientacion): String = orientacion.name

    /** Null para un nombre desconocido; cada llamador elige su respaldo. */
    fun decode(texto: String): Orientacion? = Orientacion.entries.firstOrNull { it.name == texto }
}
