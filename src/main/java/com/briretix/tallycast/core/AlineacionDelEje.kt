package com.briretix.tallycast.core

/** Un [punto] de la caja (inicio, centro o fin sobre el [eje]) que cae justo sobre una guía. */
data class AlineacionDelEje(
    val eje: EjeDeLaGuia,
    val punto: PuntoAlineado,
    val posicion: Float,
    val tipo: TipoDeGuia,
) {
    /** La guía sobre la que está alineada. */
    fun aGuia(): GuiaDelSnap = GuiaDelSnap(eje, posicion, tipo)
}
