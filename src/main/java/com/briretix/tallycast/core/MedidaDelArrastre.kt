package com.briretix.tallycast.core

import kotlin.math.abs
import kotlin.math.round

/**
 * El **vano** que se mide mientras se arrastra el marcador: el hueco entre el recuadro arrastrado
 * y otro recuadro sobre un eje, en números del cuadro (0.00–1.00).
 *
 * **[desde] y [hasta] son ambos coordenadas de la imagen sobre ese eje** (x en el vano
 * [EjeDeLaGuia.VERTICAL], y en el [EjeDeLaGuia.HORIZONTAL]). La resta viene después, en
 * [distancia].
 */
data class MedidaDelArrastre(
    val eje: EjeDeLaGuia,
    val desde: Float,
    val hasta: Float,
) {
    /** Qué tan ancho quedó el hueco. */
    val distancia: Float get() = abs(hasta - desde)

    /** El [distancia] como porcentaje del cuadro, redondeado a entero. */
    val porcentaje: Int get() = round(distancia * 100f).toInt()
}
