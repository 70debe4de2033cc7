package com.briretix.tallycast.core.auth

import com.briretix.tallycast.core.Plataforma

/**
 * Una cuenta de YouTube o Facebook ya conectada: a nombre de quién, su foto (una dirección; null si
 * aún no se conoce), el token con el que la app publica y, en Facebook, las páginas que administra.
 */
data class CuentaConectada(
    val plataforma: Plataforma,
    val nombre: String,
    val foto: String?,
    val accessToken: String,
    val paginas: List<ParPaginaFacebook> = emptyList(),
)
