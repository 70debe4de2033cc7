package com.briretix.tallycast.core.auth

/** Cómo sigue la conexión de una cuenta que [FlujoDeCuenta.iniciar] acaba de empezar. */
sealed interface InicioDeConexion {
    /** La app no tiene configurada la credencial de esa plataforma. */
    data object FaltaCredencial : InicioDeConexion

    /** Se abre [url] en el navegador; la vuelta llega a [FlujoDeCuenta.completar]. */
    data class Abrir(val url: String) : InicioDeConexion

    /** El inicio de sesión va por el SDK de la plataforma (Facebook). */
    data object PorSdk : InicioDeConexion
}
