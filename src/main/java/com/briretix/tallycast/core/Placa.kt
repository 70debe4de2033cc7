package com.briretix.tallycast.core

/** La placa ya resuelta que se pinta sobre la imagen: título y detalle, sin variables. */
data class Placa(val titulo: String, val detalle: String)
