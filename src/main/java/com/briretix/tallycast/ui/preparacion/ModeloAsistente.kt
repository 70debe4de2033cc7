package com.briretix.tallycast.ui.preparacion

/**
 * Lo que necesita el asistente para pintarse.
 *
 * @property titulo título de la barra.
 * @property paso en qué paso está el asistente.
 * @property indice posición del paso en el recorrido.
 * @property total cuántos pasos hay.
 * @property partido el modelo del partido.
 * @property destinos el modelo de los destinos.
 * @property puedeContinuar si se puede avanzar.
 * @property preparando si se está preparando.
 * @property hojaDeEquipos la hoja de equipos, o `null` si no hay.
 * @property hojaDeLaTransmision la hoja de la transmisión, o `null` si no hay.
 */
data class ModeloAsistente(
    val titulo: String,
    val paso: PasoDelAsistente,
    val indice: Int,
    val total: Int,
    val partido: ModeloDePartido,
    val destinos: ModeloDeDestinos,
    val puedeContinuar: Boolean,
    val preparando: Boolean = false,
    val hojaDeEquipos: HojaDeEquipos? = null,
    val hojaDeLaTransmision: HojaDeLaTransmision? = null,
)
