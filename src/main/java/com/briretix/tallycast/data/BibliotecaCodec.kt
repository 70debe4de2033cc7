/*
 * Saves the library's destinations and the last broadcast choices as '|'-separated escaped text,
 * and reads them back. Decoding is all-or-nothing: a destinations text with any bad line yields an
 * empty list, and a remembered-choices text with any bad field yields the defaults, so a partly
 * read value is never returned. Each library destination nests a whole DestinosCodec text as one
 * escaped field.
 */
package com.briretix.tallycast.data

import com.briretix.tallycast.core.DestinosCodec
import com.briretix.tallycast.core.FieldCodec
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube

/**
 * Codec versionado de los destinos de la biblioteca y de los destinos recordados. NO es JSON.
 *
 * Destinos, formato V|1: la línea "V|1" y una línea por destino, `id|nombre|destino`, con el
 * destino escrito por [DestinosCodec] y escapado entero con [FieldCodec].
 *
 * Recordados, formato V|1, una sola línea:
 * `V|1|ids|grabar|servidorApagado|plataformasApagadas|visibilidadYoutube|facebook|idPagina|nombrePagina|visibilidadFacebook`,
 * con los ids y las plataformas separados por comas y `facebook` = PERFIL o PAGINA.
 */
object BibliotecaCodec {

    private const val VERSION = "V|1"
    private const val SEP = '|'
    private const val FIN = '\n'
    private const val LISTA = ','
    /**
     * The id, the name and the nested destination text.
     */
    private const val CAMPOS_DEL_DESTINO = 3
    /**
     * Two fields for the version, which splits at its '|', plus nine values.
     */
    private const val CAMPOS_DE_RECORDADOS = 11
    private const val PERFIL = "PERFIL"
    private const val PAGINA = "PAGINA"

    /**
     * An empty list still writes the version line, which decodes back to an empty list.
     */
    fun encodeDestinos(destinos: List<DestinoDeBiblioteca>): String {
        val lineas = mutableListOf(VERSION)
        for (d in destinos) {
            lineas += listOf(
                FieldCodec.escape(d.id),
                FieldCodec.escape(d.nombre),
                FieldCodec.escape(DestinosCodec.encode(listOf(d.destino), emptySet())),
            ).joinToString(SEP.toString())
        }
        return lineas.joinToString(FIN.toString())
    }

    /** Lista vacía ante una versión desconocida o cualquier línea rota. */
    fun decodeDestinos(texto: String): List<DestinoDeBiblioteca> {
        val lineas = texto.split(FIN).filter { it.isNotEmpty() }
        if (lineas.firstOrNull() != VERSION) return emptyList()
        return buildList {
            for (linea in lineas.drop(1)) {
                val campos = FieldCodec.split(linea)
                // A return inside buildList leaves decodeDestinos, discarding the lines already
                // added.
                if (campos.size != CAMPOS_DEL_DESTINO) return emptyList()
                // A destination with an empty id counts as broken.
                val id = FieldCodec.unescape(campos[0]).ifEmpty { return emptyList() }
                // The nested text must decode to exactly one destination; none or several count as
                // broken.
                val destino = DestinosCodec.decode(FieldCodec.unescape(campos[2]))
                    ?.destinos?.singleOrNull() ?: return emptyList()
                add(DestinoDeBiblioteca(id, FieldCodec.unescape(campos[1]), destino))
            }
        }
    }

    /**
     * Fields are written in the order decodeDestinosRecordados reads them; a profile destination
     * writes an empty page id and name.
     */
    fun encodeDestinosRecordados(recordados: DestinosRecordados): String {
        val facebook = recordados.destinoDeFacebook
        return listOf(
            VERSION,
            recordados.ids.joinToString(LISTA.toString()) { FieldCodec.escape(it) },
            recordados.grabarEnElTelefono.toString(),
            recordados.servidorApagado.toString(),
            recordados.plataformasApagadas.joinToString(LISTA.toString()) { it.name },
            recordados.visibilidadDeYoutube.name,
            if (facebook is DestinoDeFacebook.Pagina) PAGINA else PERFIL,
            FieldCodec.escape((facebook as? DestinoDeFacebook.Pagina)?.id.orEmpty()),
            FieldCodec.escape((facebook as? DestinoDeFacebook.Pagina)?.nombre.orEmpty()),
            recordados.visibilidadDeFacebook.name,
        ).joinToString(SEP.toString())
    }

    /** Lo recordado por defecto (nada) ante una versión desconocida o un campo roto. */
    fun decodeDestinosRecordados(texto: String): DestinosRecordados {
        // Every early return below gives this value, so one bad field drops all remembered
        // choices.
        val porDefecto = DestinosRecordados()
        // Ids are split on commas only after this field split, and each id is unescaped on its
        // own; an empty ids field gives no ids, "a,b" gives [a, b].
        val campos = FieldCodec.split(texto)
        // The version "V|1" splits into the first two fields.
        if (campos.size != CAMPOS_DE_RECORDADOS || "${campos[0]}$SEP${campos[1]}" != VERSION) return porDefecto
        // Booleans accept only the exact texts "true" and "false", and platform and visibility
        // texts must match enum names exactly.
        return DestinosRecordados(
            ids = campos[2].split(LISTA).filter { it.isNotEmpty() }.map { FieldCodec.unescape(it) },
            grabarEnElTelefono = campos[3].toBooleanStrictOrNull() ?: return porDefecto,
            servidorApagado = campos[4].toBooleanStrictOrNull() ?: return porDefecto,
            plataformasApagadas = campos[5].split(LISTA).filter { it.isNotEmpty() }.mapTo(mutableSetOf()) { nombre ->
                Plataforma.entries.firstOrNull { it.name == nombre } ?: return porDefecto
            },
            visibilidadDeYoutube = VisibilidadDeYoutube.entries.firstOrNull { it.name == campos[6] } ?: return porDefecto,
            destinoDeFacebook = when (campos[7]) {
                PERFIL -> DestinoDeFacebook.Perfil
                // A page needs a non-empty id; its name may be empty.
                PAGINA -> DestinoDeFacebook.Pagina(
                    FieldCodec.unescape(campos[8]).ifEmpty { return porDefecto },
                    FieldCodec.unescape(campos[9]),
                )
                else -> return porDefecto
            },
            visibilidadDeFacebook = VisibilidadDeFacebook.entries.firstOrNull { it.name == campos[10] } ?: return porDefecto,
        )
    }
}
