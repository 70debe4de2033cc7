package com.briretix.tallycast.core

/**
 * Lo que pegás para mandar la cámara a algún lado. Sin servidor (y, fuera de SRT, sin camino) no se publica.
 */
data class StreamEndpoint(
    val protocol: StreamProtocol,
    val url: String,
    /** Buffer de SRT (ms). Ignorado en RTMP. */
    val srtLatencyMs: Int = DEFAULT_LATENCY_MS,
    /** Identificador SRT, si el destino lo pide. */
    val srtStreamId: String? = null,
    /** Passphrase SRT. */
    val srtPassphrase: String? = null,
) {
    /**
     * Null when the URL has no "//" or nothing before the first '/' or ':' after it.
     */
    val host: String? get() = parseAuthority(url)?.first

    /** Puerto de la URL o, si no lo trae, el puerto por defecto del protocolo. */
    val port: Int? get() = parseAuthority(url)?.second ?: DEFAULT_PORTS[protocol]

    /**
     * Only compares the scheme with the protocol; it does not check the host, port or path.
     */
    fun isValid(): Boolean = protocolOf(url) == protocol

    /**
     * Razón por la que esta dirección NO se puede publicar, o null si es válida.
     * El orden importa: se reportan primero los problemas que se ven a simple vista.
     */
    val problema: ProblemaDeLaDireccion?
        get() {
            // Trimmed first, so spaces at the ends are not reported as CON_ESPACIOS.
            val texto = url.trim()

            // Cualquier espacio en blanco adentro invalida la dirección.
            if (texto.any { it.isWhitespace() }) return ProblemaDeLaDireccion.CON_ESPACIOS

            if (parseAuthority(texto) == null) return ProblemaDeLaDireccion.SIN_SERVIDOR

            val puertoCrudo = texto.substringAfter("//", "").substringBefore('/').substringAfter(':', "")
            if (puertoCrudo.isNotEmpty()) {
                val puerto = puertoCrudo.toIntOrNull()
                // Port 0 and anything above 65535 are refused as well.
                if (puerto == null || puerto !in 1..65535) return ProblemaDeLaDireccion.PUERTO
            }

            // RTMP exige el camino de la aplicación y el nombre de la transmisión.
            if (protocol == StreamProtocol.RTMP) {
                val camino = texto.substringAfter("//", "").substringAfter('/', "")
                // Empty segments from doubled or trailing slashes are not counted.
                val segmentos = camino.split('/').count { it.isNotBlank() }
                if (segmentos < 2) return ProblemaDeLaDireccion.SIN_CAMINO
            }

            return null
        }

    /** Lista de publicar = servidor real + camino cuando el destino lo pide. */
    val esPublicable: Boolean get() = problema == null

    /**
     * Reapunta el endpoint escribiendo directamente la URL. Se niega si el protocolo cambia.
     */
    fun retarget(url: String): StreamEndpoint? {
        if (protocolOf(url) != protocol) return null
        return copy(url = url.trim())
    }

    /** Lo mismo, pero con razón explícita para informar por pantalla. */
    fun applyTyped(text: String): TargetEdit {
        val trimmed = text.trim()
        // Checks run in this order: empty text, then protocol mismatch, then an unpublishable
        // address.
        if (trimmed.isEmpty()) return TargetEdit.Refused(TargetEditError.EMPTY)
        val moved = retarget(trimmed)
            ?: return TargetEdit.Refused(TargetEditError.WRONG_PROTOCOL)
        // Tipear una dirección no publicable no se acepta en silencio.
        if (!moved.esPublicable) return TargetEdit.Refused(TargetEditError.MALFORMED)
        return TargetEdit.Accepted(moved)
    }

    companion object {
        /** Emulador Android Studio: `10.0.2.2` apunta al localhost de la PC anfitriona. */
        const val EMULATOR_HOST = "10.0.2.2"

        /** Puerto estándar de RTMP y el puerto típico de SRT. */
        val DEFAULT_PORTS = mapOf(
            StreamProtocol.RTMP to 1935,
            StreamProtocol.SRT to 9000,
        )

        /** URL fija para pruebas locales. */
        const val DEFAULT_RTMP_URL = "rtmp://10.0.2.2:19350/live/test"

        /** URL SRT local de prueba. */
        const val DEFAULT_SRT_URL = "srt://10.0.2.2:19000"

        /** Deriva el protocolo desde el esquema de la URL, o null si no se reconoce. */
        fun protocolOf(url: String): StreamProtocol? {
            val trimmed = url.trim()
            return when {
                trimmed.startsWith("rtmp://", ignoreCase = true) -> StreamProtocol.RTMP
                trimmed.startsWith("rtmps://", ignoreCase = true) -> StreamProtocol.RTMP
                trimmed.startsWith("srt://", ignoreCase = true) -> StreamProtocol.SRT
                else -> null
            }
        }

        /**
         * Null for an unknown scheme. The stored URL is trimmed.
         */
        fun fromUrl(url: String, latencyMs: Int = DEFAULT_LATENCY_MS): StreamEndpoint? {
            val protocol = protocolOf(url) ?: return null
            return StreamEndpoint(protocol, url.trim(), latencyMs)
        }

        /** Destino de prueba por protocolo. */
        fun defaults(protocol: StreamProtocol): StreamEndpoint = when (protocol) {
            StreamProtocol.RTMP -> StreamEndpoint(protocol, DEFAULT_RTMP_URL)
            StreamProtocol.SRT -> StreamEndpoint(protocol, DEFAULT_SRT_URL)
        }

        const val DEFAULT_LATENCY_MS = 120

        /**
         * Extrae host y puerto (si están) de una URL `esquema://host[:puerto]/...`.
         * Devuelve null si no hay un host reconocible.
         */
        fun parseAuthority(url: String): Pair<String, Int?>? {
            // Empty when there is no "//", which makes the result null.
            val withoutScheme = url.trim().substringAfter("//", "")
            if (withoutScheme.isEmpty()) return null
            val authority = withoutScheme.substringBefore('/')
            if (authority.isEmpty()) return null
            val host = authority.substringBefore(':')
            if (host.isEmpty()) return null
            val port = authority.substringAfter(':', "").toIntOrNull()
            return host to port
        }
    }
}
