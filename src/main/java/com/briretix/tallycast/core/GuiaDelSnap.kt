package com.briretix.tallycast.core

/**
 * Una guía del imán: una línea [EjeDeLaGuia.VERTICAL] en la x [posicion] o una
 * [EjeDeLaGuia.HORIZONTAL] en esa y, en fracciones del cuadro; sale del borde o del centro de
 * otra caja (o del centro del cuadro).
 */
data class GuiaDelSnap(val eje: EjeDeLaGuia, val posicion: Float, val tipo: TipoDeGuia)
