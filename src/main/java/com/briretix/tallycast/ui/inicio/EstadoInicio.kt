package com.briretix.tallycast.ui.inicio

/** Lo que pinta la pantalla de inicio. */
internal data class EstadoInicio(
    /** El partido al que se puede volver, si hay uno. */
    val volverAlPartido: VolverAlPartido? = null,
    /** Cuantos equipos hay en el catalogo. */
    val equipos: Int = 0,
) {
  /** Hay al menos dos equipos: alcanza para armar un partido. */
  val hayConQueArmarUnPartido: Boolean
    get() = equipos >= EQUIPOS_PARA_UN_PARTIDO

  /** Hay un solo equipo en el catalogo: falta el rival. */
  val faltaUnEquipo: Boolean
    get() = equipos == 1
}
