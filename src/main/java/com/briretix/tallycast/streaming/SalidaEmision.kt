package com.briretix.tallycast.streaming

import com.briretix.tallycast.core.StreamEndpoint

/**
 * Una salida lista para emitir: nombre para mostrar, endpoint resuelto y,
 * si hay, el enlace público de la emisión.
 */
data class SalidaEmision(
    val nombre: String,
    val endpoint: StreamEndpoint,
    val enlace: String? = null,
)
