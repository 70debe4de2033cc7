package com.briretix.tallycast.ui.estudio

import kotlinx.coroutines.flow.StateFlow

/** Una de las filas del chequeo: SOLO estado. */
data class FilaDelChequeo(
    val nombre: String,
    val detalle: String,
    val estado: EstadoDeLaFila,
    val nivelDelMicro: StateFlow<Float>? = null,  // el nivel del micro, si la fila lo muestra
)
