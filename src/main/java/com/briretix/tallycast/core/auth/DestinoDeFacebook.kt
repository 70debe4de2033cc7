/*
 * Names the two places a Facebook live can go; PublicacionFacebook picks the endpoint and token
 * from it, and BibliotecaCodec stores it as PERFIL or PAGINA.
 */
package com.briretix.tallycast.core.auth

/** Dónde se publica el directo en Facebook: el perfil de la cuenta o una de sus páginas. */
sealed interface DestinoDeFacebook {
    data object Perfil : DestinoDeFacebook

    data class Pagina(val id: String, val nombre: String) : DestinoDeFacebook
}
