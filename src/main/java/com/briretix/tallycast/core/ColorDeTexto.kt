package com.briretix.tallycast.core

/**
 * Colores posibles para un texto; los dos últimos toman el color de cada equipo.
 */
enum class ColorDeTexto { BLANCO, NEGRO, AMARILLO, COLOR_LOCAL, COLOR_VISITANTE }
