/*
 * Turns the saved destination list and its checked entries into versioned line-based text, and
 * parses it back. encode writes a header line, then one pipe-separated line per Destino with free
 * text escaped by FieldCodec. The checked state travels as a leading 0/1 field, and decode
 * rebuilds the indices from line order. decode rejects the whole text instead of keeping part of
 * it.
 */
package com.briretix.tallycast.core

/**
 * Codec versionado de los destinos guardados. NO es JSON.
 *
 * Formato V|1 (una línea por destino, los textos escapados con [FieldCodec]):
 *
 *   línea 1 : "V|1"
 *   líneas  : marcado|plataforma|clave|tipo|protocolo|url|latenciaSrt|idSrt|claveSrt|enlacePublico|enlaceOriginal
 *
 * Un campo vacío es null; sin dirección a mano, los cinco campos de la dirección van vacíos.
 */
object DestinosCodec {

    private const val VERSION = "V|1"
    private const val SEP = '|'
    private const val FIN = '\n'
    /**
     * decode requires exactly this many fields per line, so adding a field means changing this
     * constant and both functions together.
     */
    private const val CAMPOS = 11

    fun encode(destinos: List<Destino>, activos: Set<Int>): String {
        val lineas = mutableListOf(VERSION)
        destinos.forEachIndexed { i, d ->
            val aMano = d.aMano
            // Field order must match the indices decode reads: 0 marked, 1 platform, 2 key, 3
            // type, 4 to 8 endpoint, 9 and 10 links.
            lineas += listOf(
                if (i in activos) "1" else "0",
                d.plataforma?.name.orEmpty(),
                FieldCodec.escape(d.clave),
                d.tipo.name,
                aMano?.protocol?.name.orEmpty(),
                FieldCodec.escape(aMano?.url.orEmpty()),
                aMano?.srtLatencyMs?.toString().orEmpty(),
                FieldCodec.escape(aMano?.srtStreamId.orEmpty()),
                FieldCodec.escape(aMano?.srtPassphrase.orEmpty()),
                FieldCodec.escape(d.enlacePublico.orEmpty()),
                FieldCodec.escape(d.enlaceOriginal.orEmpty()),
            ).joinToString(SEP.toString())
        }
        return lineas.joinToString(FIN.toString())
    }

    /** Null ante una versión desconocida o cualquier línea rota: no se adivina a medias. */
    fun decode(texto: String): DestinosGuardados? {
        // Empty lines are dropped, so text holding only the header decodes to an empty list with
        // no active indices.
        val lineas = texto.split(FIN).filter { it.isNotEmpty() }
        if (lineas.firstOrNull() != VERSION) return null
        val destinos = mutableListOf<Destino>()
        val activos = mutableSetOf<Int>()
        for (linea in lineas.drop(1)) {
            val campos = FieldCodec.split(linea)
            if (campos.size != CAMPOS) return null
            val plataforma = if (campos[1].isEmpty()) null
            else Plataforma.entries.firstOrNull { it.name == campos[1] } ?: return null
            val tipo = TipoDestino.entries.firstOrNull { it.name == campos[3] } ?: return null
            // An empty protocol field means no hand-written endpoint; otherwise an unknown
            // protocol or a non-numeric latency rejects the whole text.
            val aMano = if (campos[4].isEmpty()) null else StreamEndpoint(
                protocol = StreamProtocol.entries.firstOrNull { it.name == campos[4] } ?: return null,
                url = FieldCodec.unescape(campos[5]),
                srtLatencyMs = campos[6].toIntOrNull() ?: return null,
                srtStreamId = FieldCodec.unescape(campos[7]).ifEmpty { null },
                srtPassphrase = FieldCodec.unescape(campos[8]).ifEmpty { null },
            )
            // The index is taken before the destination is added, so the first destination line
            // becomes index 0.
            if (campos[0] == "1") activos += destinos.size
            destinos += Destino(
                plataforma = plataforma,
                clave = FieldCodec.unescape(campos[2]),
                tipo = tipo,
                aMano = aMano,
                enlacePublico = FieldCodec.unescape(campos[9]).ifEmpty { null },
                enlaceOriginal = FieldCodec.unescape(campos[10]).ifEmpty { null },
            )
        }
        return DestinosGuardados(destinos, activos)
    }
}
