/*
 * Holds a camera's focal length and sensor size; diagonal is the sensor hypotenuse, e.g. 4 by 3
 * gives 5.
 */
package com.briretix.tallycast.core

import kotlin.math.hypot

/** Una cámara física del equipo: su distancia [focal] y el tamaño de su sensor, en milímetros. */
data class LenteFisico(val focal: Float, val anchoDelSensor: Float, val altoDelSensor: Float) {
    val diagonal: Float get() = hypot(anchoDelSensor, altoDelSensor)
}
