package com.briretix.tallycast.ui.estudio

/**
 * La clase del botón principal del estudio: salir al aire, volver al vivo, terminar la emisión o
 * pasar la repetición.
 */
enum class ClaseDeLaAccion { SALIR, VOLVER, TERMINAR, PASAR }
