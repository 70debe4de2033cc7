package com.briretix.tallycast.ui.estudio

/**
 * Un aviso de la banda del estudio: su título, un cuerpo opcional y, si ofrece una acción, el
 * texto de su botón y qué hace la banda al tocarlo.
 */
data class Aviso(
    val titulo: String,
    val cuerpo: String? = null,
    val accion: String? = null,
    val enAccion: AccionDeLaBanda = AccionDeLaBanda.NINGUNA,
)
