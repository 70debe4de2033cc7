/*
 * Names four problems an address can be reported for; no logic is attached.
 */
package com.briretix.tallycast.core

enum class ProblemaDeLaDireccion {
    CON_ESPACIOS, SIN_SERVIDOR, PUERTO, SIN_CAMINO
}
