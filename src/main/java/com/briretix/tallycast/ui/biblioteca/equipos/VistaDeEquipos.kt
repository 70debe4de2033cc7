package com.briretix.tallycast.ui.biblioteca.equipos

/**
 * Lo que muestra la lista de equipos: los [grupos] que pasan el filtro y la búsqueda, los [chips]
 * de deporte, si hay buscador y si no quedó ningún equipo.
 */
data class VistaDeEquipos(
    val grupos: List<GrupoDeEquipos>,
    val chips: List<ChipDeDeporte>,
    val hayBuscador: Boolean,
    val sinResultados: Boolean,
)
