/*
 * Maps the setup wizard's enums to string resource ids; each when has no else branch, so a new
 * enum constant won't compile until mapped here.
 */
package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte

fun tituloDeEncabezado(paso: PasoDelAsistente): Int = when (paso) {
    PasoDelAsistente.PARTIDO -> R.string.asistente_titulo_partido
    PasoDelAsistente.TRANSMISION -> R.string.asistente_titulo_transmision
}

fun nombreDeDeporte(deporte: Deporte): Int = when (deporte) {
    Deporte.FUTBOL -> R.string.sport_football
    Deporte.BEISBOL -> R.string.sport_baseball
}

fun nombreDeLado(lado: LadoDelPartido): Int = when (lado) {
    LadoDelPartido.LOCAL -> R.string.team_home
    LadoDelPartido.VISITANTE -> R.string.team_away
}

/**
 * Returns the pick-a-team prompt for a side, unlike the plain side label from nombreDeLado.
 */
fun nombreDeElegirParaElLado(lado: LadoDelPartido): Int = when (lado) {
    LadoDelPartido.LOCAL -> R.string.asistente_elegir_local
    LadoDelPartido.VISITANTE -> R.string.asistente_elegir_visitante
}

/**
 * Title of the team sheet for that side.
 */
fun tituloDeLaHojaDeEquipos(lado: LadoDelPartido): Int = when (lado) {
    LadoDelPartido.LOCAL -> R.string.asistente_equipo_local
    LadoDelPartido.VISITANTE -> R.string.asistente_equipo_visitante
}
