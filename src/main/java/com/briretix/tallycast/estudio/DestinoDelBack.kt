/*
 * Checks the two flags in order, so an open replay sheet is closed before anything else, even
 * while the broadcast is going out.
 */
package com.briretix.tallycast.estudio

/** Adónde lleva Back en el estudio: cerrar la hoja de la repetición, la app al fondo o salir. */
enum class DestinoDelBack { CERRAR_LA_HOJA, AL_FONDO, SALIR }

/**
 * Back cierra primero la hoja de la repetición; con el aire vivo manda la app al fondo sin
 * cortar la emisión; si no, sale del estudio.
 */
fun queHaceElBack(hayHojaDeRepeticion: Boolean, estaSaliendo: Boolean): DestinoDelBack = when {
    hayHojaDeRepeticion -> DestinoDelBack.CERRAR_LA_HOJA
    estaSaliendo -> DestinoDelBack.AL_FONDO
    else -> DestinoDelBack.SALIR
}
