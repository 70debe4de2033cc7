/*
 * A login or permission request ends in one of three outcomes: connected with a token, cancelled
 * with no data, or an error with its reason.
 */
package com.briretix.tallycast.ui.cuenta

/** Cómo terminó un inicio de sesión (o un pedido de permiso) con el SDK de Facebook. */
sealed interface ResultadoDeFacebook {
    data class Conectado(val token: String) : ResultadoDeFacebook

    data object Cancelado : ResultadoDeFacebook

    data class Error(val motivo: String) : ResultadoDeFacebook
}
