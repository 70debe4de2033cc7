package com.briretix.tallycast.core

/** Un lugar de un diseño, en porcentajes del cuadro: esquina ([x], [y]) y [ancho]; el alto se deriva. */
data class LugarRelativo(val x: Float, val y: Float, val ancho: Float)
