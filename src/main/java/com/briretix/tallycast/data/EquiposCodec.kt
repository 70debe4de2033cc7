package com.briretix.tallycast.data

import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.FieldCodec

/**
 * Codec propio y versionado para la lista de equipos. NO es JSON.
 *
 * Formato V|1 (texto plano, una línea por equipo; los campos de texto van escapados con [FieldCodec]).
 *
 *   línea 1 : "V|1"
 *   líneas  : id|nombre|nombreCorto|colorPrincipal|colorSecundario|logo|deporte|colorIndex
 */
object EquiposCodec {

    private const val VERSION = "V|1"
    private const val SEP = '|'
    private const val FIN = '\n'
    /**
     * Must match the number of fields written per line in encode.
     */
    private const val CAMPOS = 8

    /** Codifica [equipos] a su hoja. */
    fun encode(equipos: List<Equipo>): String {
        val lineas = mutableListOf(VERSION)
        for (e in equipos) {
            // A null logo is written as an empty field, and decode turns an empty field back into
            // null.
            lineas.add(listOf(
                FieldCodec.escape(e.id),
                FieldCodec.escape(e.nombre),
                FieldCodec.escape(e.nombreCorto),
                e.colorPrincipal.toString(),
                e.colorSecundario.toString(),
                FieldCodec.escape(e.logo ?: ""),
                e.deporte.name,
                e.colorIndex.toString(),
            ).joinToString(SEP.toString()))
        }
        return lineas.joinToString(FIN.toString())
    }

    /** Decodifica una hoja. Lista vacía ante versión desconocida o payload roto. */
    fun decode(texto: String): List<Equipo> {
        // Empty lines are skipped, so a trailing newline is harmless and an empty list, encoded as
        // just "V|1", decodes to an empty list.
        val lineas = texto.split(FIN).filter { it.isNotEmpty() }
        if (lineas.firstOrNull() != VERSION) return emptyList()
        return buildList {
            for (linea in lineas.drop(1)) {
                val campos = FieldCodec.split(linea)
                // The return leaves decode itself, so one bad line discards every team, not just
                // that line.
                if (campos.size != CAMPOS) return emptyList()
                val id = FieldCodec.unescape(campos[0])
                if (id.isEmpty()) return emptyList()
                add(Equipo(
                    id = id,
                    nombre = FieldCodec.unescape(campos[1]),
                    nombreCorto = FieldCodec.unescape(campos[2]),
                    colorPrincipal = campos[3].toIntOrNull() ?: 0,
                    colorSecundario = campos[4].toIntOrNull() ?: 0,
                    logo = FieldCodec.unescape(campos[5]).takeIf { it.isNotEmpty() },
                    deporte = Deporte.entries.firstOrNull { it.name == campos[6] } ?: Deporte.porDefecto,
                    colorIndex = campos[7].toIntOrNull() ?: 0,
                ))
            }
        }
    }
}
