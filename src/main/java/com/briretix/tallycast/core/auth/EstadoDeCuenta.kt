/*
 * Models the account states shown to the user: not connected, connecting, connected with the saved
 * account, or failed with a reason that may be empty.
 */
package com.briretix.tallycast.core.auth

/** Cómo está la cuenta de una plataforma, tal como la muestra la salida del asistente. */
sealed interface EstadoDeCuenta {
    data object SinConectar : EstadoDeCuenta

    /** Hay un intento de conexión en curso. */
    data object Conectando : EstadoDeCuenta

    data class Conectada(val cuenta: CuentaConectada) : EstadoDeCuenta

    /** El último intento falló; [motivo] puede estar vacío. */
    data class Error(val motivo: String) : EstadoDeCuenta
}
