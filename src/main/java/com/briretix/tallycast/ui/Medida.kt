package com.briretix.tallycast.ui

/** Un tamaño en píxeles: el ancho y el alto. */
internal data class Medida(val ancho: Int, val alto: Int)
