package com.briretix.tallycast.ui.estudio

/** Lo que el campo del timer termina diciendo. */
sealed interface LecturaDelTiempo {
    /** El campo está vacío. */
    data object Vacio : LecturaDelTiempo

    /** Todavía se está escribiendo. */
    data object Incompleto : LecturaDelTiempo

    /** Está completo pero dice un tiempo que no existe. */
    data class Invalido(val rechazo: RechazoDelTiempo) : LecturaDelTiempo

    /** Un tiempo válido, en segundos. */
    data class Valido(val segundos: Int) : LecturaDelTiempo
}
