package com.briretix.tallycast.core.auth

/**
 * Las tres opciones de visibilidad para un live video de Facebook.
 *
 * Los códigos coinciden con los strings que pide la API.
 */
enum class VisibilidadDeFacebook(val codigoApi: String) {
    /** `EVERYONE` en la API. */
    PUBLICA("EVERYONE"),

    /** `ALL_FRIENDS` en la API. */
    AMIGOS("ALL_FRIENDS"),

    /** `SELF` en la API. */
    SOLO_YO("SELF");

    /**
     * Matching is exact and case-sensitive; "everyone" or an empty code falls back to PUBLICA.
     */
    companion object {
        /** La visibilidad con ese código; [PUBLICA] si ninguna coincide. */
        fun porCodigo(codigo: String): VisibilidadDeFacebook =
            entries.firstOrNull { it.codigoApi == codigo } ?: PUBLICA
    }
}
