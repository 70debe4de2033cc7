package com.briretix.tallycast.core.auth

import com.briretix.tallycast.core.Plataforma

/**
 * La conexión por el navegador que quedó a medias: en curso o, con [fallo], fallida por [detalle].
 * [estado] y [verificador] son el `state` y el `code_verifier` (PKCE) con que se abrió el navegador.
 */
data class PendienteDeCuenta(
    val plataforma: Plataforma,
    val fallo: Boolean = false,
    val detalle: String = "",
    val estado: String = "",
    val verificador: String = "",
)
