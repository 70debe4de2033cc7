package com.briretix.tallycast.ui.biblioteca

import com.briretix.tallycast.core.Deporte

/** Los datos de un equipo que se crea o se edita. */
data class DatosDeEquipo(
    val nombre: String = "",
    val nombreCorto: String = "",
    val deporte: Deporte = Deporte.porDefecto,
    val colorPrincipal: Int? = null,
    val colorSecundario: Int? = null,
)
