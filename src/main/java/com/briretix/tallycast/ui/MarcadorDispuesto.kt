package com.briretix.tallycast.ui

/** El marcador con sus medidas y sus celdas dispuestas, listo para pintar la parrilla. */
internal data class MarcadorDispuesto(val ancho: Int, val alto: Int, val celdas: List<CeldaDibujada>)
