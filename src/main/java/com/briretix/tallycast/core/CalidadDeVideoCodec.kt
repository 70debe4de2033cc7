/*
 * Round-trips a quality through its enum name; null or unrecognised text decodes to POR_DEFECTO.
 */
package com.briretix.tallycast.core

object CalidadDeVideoCodec {
    fun encode(calidad: CalidadDeVideo): String = calidad.name

    fun decode(texto: String?): CalidadDeVideo =
        CalidadDeVideo.entries.firstOrNull { it.name == texto } ?: CalidadDeVideo.POR_DEFECTO
}
