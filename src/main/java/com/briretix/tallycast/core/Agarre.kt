/*
 * Names the part of a box the user grabbed; esLado picks out the four side grabs, which stretch
 * one side instead of moving the box or resizing it from a corner.
 */
package com.briretix.tallycast.core

/** De dónde se agarró la caja: el cuerpo (CENTRO, mueve), una esquina (redimensiona) o un lado (estira). */
enum class Agarre {
    CENTRO,
    ESQUINA_SUPERIOR_IZQUIERDA,
    ESQUINA_SUPERIOR_DERECHA,
    ESQUINA_INFERIOR_IZQUIERDA,
    ESQUINA_INFERIOR_DERECHA,
    LADO_SUPERIOR,
    LADO_INFERIOR,
    LADO_IZQUIERDO,
    LADO_DERECHO;

    val esLado: Boolean
        get() = this == LADO_SUPERIOR || this == LADO_INFERIOR || this == LADO_IZQUIERDO || this == LADO_DERECHO
}
