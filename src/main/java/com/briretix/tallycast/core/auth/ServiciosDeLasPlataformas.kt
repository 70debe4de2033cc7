package com.briretix.tallycast.core.auth

/**
 * Las credenciales de la app en cada plataforma y las direcciones base de sus servicios. Una
 * credencial vacía es que falta; las direcciones son, por defecto, las públicas.
 */
data class ServiciosDeLasPlataformas(
    /** Id de cliente OAuth de Google con el que se conecta YouTube. */
    val idDeClienteDeYoutube: String = "",
    /** Id de la app de Facebook. */
    val idDeAppDeFacebook: String = "",
    /** Donde Google pide el consentimiento (se abre en el navegador). */
    val cuentasDeGoogle: String = "https://accounts.google.com",
    /** Las API de Google: el token y YouTube. */
    val apiDeGoogle: String = "https://www.googleapis.com",
    /** La Graph API de Facebook. */
    val grafoDeFacebook: String = "https://graph.facebook.com",
)
