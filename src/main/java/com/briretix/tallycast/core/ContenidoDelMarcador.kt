package com.briretix.tallycast.core

/**
 * Lo que el marcador lleva de cada lado, para medirlo: el largo de cada nombre, si lleva escudo
 * y el ancho en em de cada dato del bloque del lado.
 */
data class ContenidoDelMarcador(
    val nombrePrimero: Int,
    val escudoPrimero: Boolean,
    val nombreSegundo: Int,
    val escudoSegundo: Boolean,
    val datosDelLado: List<Float> = emptyList(),
)
