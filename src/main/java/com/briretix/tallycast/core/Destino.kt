/*
 * Describes one broadcast target; tipo alone decides whether it streams to a platform, uses the
 * hand-written endpoint in aMano, or records on the phone.
 */
package com.briretix.tallycast.core

/**
 * Un destino de la emisión: una plataforma con su clave, una dirección escrita [aMano] o la
 * grabación en el teléfono. Los enlaces son los de la publicación, si la plataforma los dio.
 */
data class Destino(
    val plataforma: Plataforma?,
    val clave: String,
    val tipo: TipoDestino = TipoDestino.EMITIR,
    val aMano: StreamEndpoint? = null,
    val enlacePublico: String? = null,
    val enlaceOriginal: String? = null,
) {
    val esAMano: Boolean get() = tipo == TipoDestino.A_MANO

    val esGrabacion: Boolean get() = tipo == TipoDestino.GRABAR

    /**
     * The shared recording target has no platform and an empty key; only its tipo sets it apart.
     */
    companion object {
        /** Grabar en el teléfono. */
        val GRABAR = Destino(plataforma = null, clave = "", tipo = TipoDestino.GRABAR)
    }
}
