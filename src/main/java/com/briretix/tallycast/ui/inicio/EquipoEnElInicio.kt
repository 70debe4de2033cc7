package com.briretix.tallycast.ui.inicio

/**
 * Lo que el inicio necesita de cada equipo: el nombre para deletrearlo y el escudo para dibujarlo.
 */
internal data class EquipoEnElInicio(val nombre: String, val escudo: EscudoDelPartido)
