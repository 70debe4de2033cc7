package com.briretix.tallycast.estudio

/**
 * La parte de un [segmento] del anillo que entra en una repetición: de [desdeMs] a [hastaMs],
 * en el mismo reloj que el segmento (elapsedRealtime).
 */
data class Toma(
    val segmento: AnilloDeSegmentos.Segmento,
    val desdeMs: Long,
    val hastaMs: Long,
)
