package com.briretix.tallycast.core

object NombresEquipo {
    // Nombres de relleno de los equipos.
    const val LOCAL = "Local"
    const val VISITANTE = "Visitante"

    /**
     * The result is trimmed. It is empty when the name is only the filler in any case, e.g. "
     * local ".
     */
    fun real(nombre: String, relleno: String): String {
        val limpio = nombre.trim()
        if (limpio.equals(relleno, ignoreCase = true)) return "" // el relleno puro no es un nombre
        // Un nombre que empieza con el relleno como palabra ("Visitante 2", no "Localidad") se
        // queda con lo que sigue, sin distinguir mayúsculas de minúsculas.
        if (limpio.length > relleno.length && limpio.startsWith(relleno, ignoreCase = true) &&
            !limpio[relleno.length].isLetter()
        ) {
            return limpio.substring(relleno.length).trim()
        }
        return limpio
    }
}
