package com.briretix.tallycast.ui.inicio

/**
 * El aviso de actualizacion en la pantalla de inicio: si hay una disponible, el texto que se
 * muestra y si el boton esta habilitado.
 */
internal data class EstadoDeActualizacion(
    val disponible: Boolean = false,
    val texto: String? = null,
    val habilitado: Boolean = true,
)
