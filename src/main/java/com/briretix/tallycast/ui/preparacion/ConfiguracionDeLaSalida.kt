/*
 * Closed set of per-output settings, so a when over it is exhaustive; only the variant for the
 * chosen output carries data.
 */
package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.ParPaginaFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube

/**
 * Los ajustes propios de una salida: ninguno (la grabación), los de YouTube o los de Facebook.
 */
sealed interface ConfiguracionDeLaSalida {
    /**
     * A single object, so every output without settings compares equal.
     */
    data object Ninguna : ConfiguracionDeLaSalida

    data class Youtube(val visibilidad: VisibilidadDeYoutube) : ConfiguracionDeLaSalida

    /** Dónde se publica, las páginas de la cuenta para elegir y quién lo ve (solo en el perfil). */
    data class Facebook(
        val destino: DestinoDeFacebook,
        val paginas: List<ParPaginaFacebook>,
        val visibilidad: VisibilidadDeFacebook,
    ) : ConfiguracionDeLaSalida
}
