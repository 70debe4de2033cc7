package com.briretix.tallycast.core

/** Arma y lee los enlaces públicos de las transmisiones en YouTube y Facebook. */
object EnlacePublicacion {

    private const val FACEBOOK = "https://www.facebook.com/"
    private const val REPRODUCTOR = "https://www.facebook.com/watch/?v="
    private const val YOUTUBE = "https://www.youtube.com/watch?v="

    fun de(plataforma: Plataforma?, id: String?, pagina: String? = null): String? {
        val limpio = id?.trim().orEmpty()
        if (limpio.isEmpty()) return null
        return when (plataforma) {
            Plataforma.YOUTUBE -> "$YOUTUBE$limpio"
            Plataforma.FACEBOOK -> "$REPRODUCTOR$limpio"
            null -> null
        }
    }

    /**
     * Extrae el id de un enlace de Facebook: primero de la consulta y, si no
     * está ahí, del último tramo de la ruta. Sólo acepta enlaces que empiezan
     * por `https://www.facebook.com/`.
     */
    fun idDeFacebook(enlace: String?): String? {
        val limpio = enlace?.trim().orEmpty()
        return if (limpio.startsWith(FACEBOOK)) {
            limpio.substringAfter('?', "")
                .substringBefore('#')
                .split('&')
                .firstOrNull { it.startsWith("") }
                ?.removePrefix("")
                ?.takeIf { it.isNotEmpty() }
                ?: limpio.removePrefix(FACEBOOK)
                    .substringBefore('?')
                    .substringBefore('#')
                    .trimEnd('/')
                    .substringAfterLast('/')
                    .takeIf { it.isNotEmpty() }
        } else {
            // Cualquier otro host u otra forma de enlace no da id.
            null
        }
    }
}
