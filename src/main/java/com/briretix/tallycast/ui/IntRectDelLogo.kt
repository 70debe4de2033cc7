package com.briretix.tallycast.ui

/** La caja del logo dentro del disco del escudo, en píxeles enteros desde la esquina de su caja. */
internal data class IntRectDelLogo(val x: Int, val y: Int, val ancho: Int, val alto: Int)
