/*
 * Turns the four typed clock digits into a reading, then turns that reading into the seconds to
 * apply, or into null when nothing can be applied.
 */
package com.briretix.tallycast.ui.estudio

/**
 * La corrección del reloj escrita a mano: lee las cuatro cifras "mmss" del teclado del tiempo y
 * dice cuántos segundos aplicar.
 */
object CorreccionDelTiempo {
    /** Cifras de lo escrito: dos de minutos y dos de segundos. */
    private const val CIFRAS = 4

    /** Lo que dice el texto [escrito], de cifras "mmss". */
    fun leer(escrito: String): LecturaDelTiempo = when {
        escrito.isEmpty() -> LecturaDelTiempo.Vacio
        // Non-digits or more than four characters are a format error. This check comes before the
        // length check, so "12a" is rejected instead of being treated as incomplete.
        !escrito.all { it in '0'..'9' } || escrito.length > CIFRAS ->
            LecturaDelTiempo.Invalido(RechazoDelTiempo.FORMATO)
        escrito.length < CIFRAS -> LecturaDelTiempo.Incompleto
        else -> {
            // Example: "0130" gives 1 minute and 30 seconds, so 90 seconds. Minutes can reach 99,
            // so the largest value is 5999.
            val minutos = escrito.take(2).toInt()
            val segundos = escrito.drop(2).toInt()
            // 01:75 is not a time: the seconds run only up to 59.
            if (segundos > 59) LecturaDelTiempo.Invalido(RechazoDelTiempo.SEGUNDOS)
            else LecturaDelTiempo.Valido(minutos * 60 + segundos)
        }
    }

    /**
     * Los segundos a aplicar según la [lectura]: los leídos si es válida, los [actuales] si no se
     * escribió nada, y null si no se puede aplicar.
     */
    fun segundos(lectura: LecturaDelTiempo, actuales: Int): Int? = when (lectura) {
        is LecturaDelTiempo.Valido -> lectura.segundos
        // Empty input keeps the current seconds instead of blocking the apply.
        LecturaDelTiempo.Vacio -> actuales
        LecturaDelTiempo.Incompleto, is LecturaDelTiempo.Invalido -> null
    }
}
