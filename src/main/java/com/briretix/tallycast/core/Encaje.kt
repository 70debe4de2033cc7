package com.briretix.tallycast.core

/** El [ancho × alto] en píxeles que un visor dejó a la imagen ya encogida para caber. */
data class Encaje(val ancho: Int, val alto: Int, val x: Int, val y: Int) {
    val proporcion: Float get() = ancho.toFloat() / alto
}
