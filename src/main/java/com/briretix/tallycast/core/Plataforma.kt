package com.briretix.tallycast.core

/**
 * replace swaps every occurrence; the trimmed key goes in verbatim, not URL-encoded.
 */
private const val MARCADOR_CLAVE = "{clave}"

/**
 * Plataformas a las que la app sabe transmitir. La URL de cada una sale de su plantilla, cambiando el
 * marcador por la clave.
 */
enum class Plataforma(
    val nombreVisible: String,
    val protocolo: StreamProtocol,
    val plantilla: String,
) {
    /**
     * Each template must contain the marker, or every key yields the same URL.
     */
    YOUTUBE("YouTube", StreamProtocol.RTMP, "rtmps://a.rtmps.youtube.com/live2/{clave}"),
    FACEBOOK("Facebook", StreamProtocol.RTMP, "rtmps://live-api-s.facebook.com:443/rtmp/{clave}");

    /**
     * Compone el endpoint de transmisión a partir de la clave, o null si la clave está vacía. Los
     * espacios alrededor de la clave se quitan antes. [plantilla] es la de la plataforma salvo que
     * un ajuste la cambie.
     */
    fun componer(clave: String, plantilla: String = this.plantilla): StreamEndpoint? =
        clave.trim().takeIf { it.isNotEmpty() }?.let { StreamEndpoint(protocolo, plantilla.replace(MARCADOR_CLAVE, it)) }
}
