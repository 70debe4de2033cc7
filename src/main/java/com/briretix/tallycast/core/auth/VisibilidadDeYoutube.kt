package com.briretix.tallycast.core.auth

/**
 * Privacidad de un video de YouTube.
 *
 * Los códigos (`public`, `unlisted`, `private`) son los que pide la API.
 */
enum class VisibilidadDeYoutube(val codigoApi: String) {
    /** `public` en la API. */
    PUBLICA("public"),

    /** `unlisted` en la API. */
    NO_LISTADA("unlisted"),

    /** `private` en la API. Es el valor por defecto de [porCodigo]. */
    PRIVADA("private");

    /**
     * Matching is exact and case-sensitive; "Public" or an empty code falls back to PRIVADA.
     */
    companion object {
        /** La visibilidad con ese código; [PRIVADA] si ninguna coincide. */
        fun porCodigo(codigo: String): VisibilidadDeYoutube =
            entries.firstOrNull { it.codigoApi == codigo } ?: PRIVADA
    }
}
