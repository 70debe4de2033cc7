/*
 * Pairs a typed value with its display label and optional detail text.
 */
package com.briretix.tallycast.ui.preparacion

data class OpcionDeLaHoja<T>(
    val valor: T,
    val etiqueta: String,
    val detalle: String? = null,
)
