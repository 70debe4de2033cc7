package com.briretix.tallycast.core.auth

/** Una página de Facebook que la cuenta administra: su id, su nombre y su foto, si se conoce. */
data class ParPaginaFacebook(val id: String, val nombre: String, val foto: String? = null)
