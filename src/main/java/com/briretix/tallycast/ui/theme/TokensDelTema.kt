package com.briretix.tallycast.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Tokens de color por tono.
 *
 *  - `fondo` = fondo de la app · `tarjeta` = superficies elevadas · `elevada` = ítem seleccionado
 *  - `tinta` = texto/ícono de contenido · `sobreTinta` = contenido SOBRE `tinta` · `atenuado` = texto secundario
 *  - `linea`/`linea2` = bordes/divisores · `separador` = divisores internos de contenido
 *  - `resaltado` = hover/press · `resaltado2` = su borde
 *  - `riel` = fondo de la barra de slider/progreso sin llenar
 *  - `rojo` = al aire/grabando · `aviso` = acento de advertencia
 */
data class TokensDelTema(
    val fondo: Color, val tarjeta: Color, val elevada: Color,
    val tinta: Color, val sobreTinta: Color,
    val tinta2: Color, val atenuado: Color, val atenuado2: Color,
    val linea: Color, val linea2: Color,
    val separador: Color,
    val resaltado: Color, val resaltado2: Color, val riel: Color,
    val rojo: Color, val aviso: Color,
)
