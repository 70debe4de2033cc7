package com.briretix.tallycast.core

/** Una salida de la emisión tal como se muestra: su nombre, su estado y su enlace público. */
data class Salida(val nombre: String, val estado: EstadoConexion, val enlace: String? = null)
