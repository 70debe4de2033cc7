/*
 * Two TipoDeGuia values, with BORDE before CENTRO in declaration and ordinal order.
 */
package com.briretix.tallycast.core

enum class TipoDeGuia {
    BORDE,
    CENTRO,
}
