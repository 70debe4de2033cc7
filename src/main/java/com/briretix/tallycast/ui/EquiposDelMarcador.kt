package com.briretix.tallycast.ui

/**
 * Los **dos** equipos que el marcador va a destacar, ya resueltos.
 */
data class EquiposDelMarcador(
    val local: EquipoAlAire? = null,
    val visitante: EquipoAlAire? = null
)
