package com.briretix.tallycast.core

/**
 * El zoom que admite el equipo: su rango, el aumento [actual] y los [aumentos] que ofrecen sus
 * lentes. Sin rango conocido, el rango es 1..1 y no se ofrece zoom.
 */
data class ZoomDelEquipo(
    val minimo: Float = 1f,
    val maximo: Float = 1f,
    val actual: Float = 1f,
    val aumentos: List<Float> = emptyList(),
) {
    /** Solo se ofrece zoom si el rango tiene por dónde moverse. */
    val ofrecido: Boolean get() = maximo > minimo
}
