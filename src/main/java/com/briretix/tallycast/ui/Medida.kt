package com.briretix.tallycast.ui

/** Un tamaño en píxeles: el ancho y el alto. */
data class Medida(val ancho: Int, val alto: Int)
