package com.briretix.tallycast.core

/** Un contador con su clave, su etiqueta y su valor máximo. */
data class Contador(val clave: String, val etiqueta: String, val maximo: Int)
