/*
 * Serializes the scene list to line-based text and parses it back. encode writes the version line,
 * then for each scene its line followed by one line per layer element. Elements are visited in
 * Orientacion.entries order and then in list order. decode collects scene lines and element lines
 * separately, grouping the elements by scene id and orientation, and merges them only after
 * validating the whole set. Element lines are matched to scenes by id, not by where they sit in
 * the text, so decode does not need them to follow their scene line.
 */
package com.briretix.tallycast.core

/**
 * Codec puro de las escenas. Formato: una línea-token de versión seguida de
 * una línea por escena (id, nombre, escena de fábrica, flags y fondo) y una
 * línea por cada elemento de cada capa — una capa vacía no deja ninguna línea.
 * Un formato desconocido, una línea corrupta, ids repetidos, demasiadas escenas
 * o un id de escena inexistente invalidan TODO el conjunto: se devuelven las
 * [EscenasDeFabrica.escenasIniciales] completas, sin mezclar mitades.
 */
object EscenasCodec {

    private const val VERSION = "V|1"
    private const val TIPO_ESCENA = "escena"
    private const val TIPO_ELEMENTO = "elemento"
    private const val CAMPOS_DE_LA_ESCENA = 8
    private const val CAMPOS_DEL_ELEMENTO = 4

    private const val SEP = '|'
    private const val FIN = '\n'

    fun encode(escenas: List<Escena>): String {
        val lineas = mutableListOf(VERSION)
        for (escena in escenas) {
            // Scene line with exactly CAMPOS_DE_LA_ESCENA fields; decodificarEscena reads them
            // back by the same positions, so the two must change together.
            lineas += listOf(
                TIPO_ESCENA,
                FieldCodec.escape(escena.id),
                FieldCodec.escape(escena.nombre),
                escena.deFabrica?.name.orEmpty(),
                escena.conCamara.toString(),
                escena.activa.toString(),
                escena.fondo.tipoDelFondo(),
                escena.fondo.valorDelFondo(),
            ).joinToString(SEP.toString())
            for (orientacion in Orientacion.entries) {
                for (elemento in escena.capas[orientacion].orEmpty()) {
                    // Each element is passed to CapaCodec as a one-item list, which
                    // decodificarElemento requires via singleOrNull.
                    lineas += listOf(
                        TIPO_ELEMENTO,
                        FieldCodec.escape(escena.id),
                        orientacion.name,
                        CapaCodec.encode(listOf(elemento)),
                    ).joinToString(SEP.toString())
                }
            }
        }
        return lineas.joinToString(FIN.toString())
    }

    fun decode(texto: String): List<Escena> {
        // Empty lines are dropped, so blank lines between records and a trailing newline are
        // ignored.
        val lineas = texto.split(FIN).filter { it.isNotEmpty() }
        if (lineas.firstOrNull() != VERSION) return EscenasDeFabrica.escenasIniciales()

        val escenas = mutableListOf<Escena>()
        // id de escena -> orientación -> elementos (en orden de aparición).
        val capas = mutableMapOf<String, MutableMap<Orientacion, MutableList<ElementoDeLaCapa>>>()
        for (linea in lineas.drop(1)) {
            // Dispatch uses the text before the first separator; an unknown record type rejects
            // the whole text.
            when (linea.substringBefore(SEP)) {
                TIPO_ESCENA -> escenas += decodificarEscena(linea)
                    ?: return EscenasDeFabrica.escenasIniciales()
                TIPO_ELEMENTO -> {
                    val (id, orientacion, elemento) = decodificarElemento(linea)
                        ?: return EscenasDeFabrica.escenasIniciales()
                    capas.getOrPut(id) { mutableMapOf() }
                        .getOrPut(orientacion) { mutableListOf() }
                        .add(elemento)
                }
                else -> return EscenasDeFabrica.escenasIniciales()
            }
        }
        // A version line with no scene lines is rejected too, so decode never returns an empty
        // list.
        if (escenas.isEmpty() || escenas.size > MAXIMO_DE_ESCENAS) {
            return EscenasDeFabrica.escenasIniciales()
        }
        if (escenas.map { it.id }.distinct().size != escenas.size) {
            return EscenasDeFabrica.escenasIniciales()
        }
        val idsEscenas = escenas.map { it.id }.toSet()
        // An element whose scene id matches no scene line discards the whole set instead of being
        // dropped.
        if (capas.keys.any { it !in idsEscenas }) return EscenasDeFabrica.escenasIniciales()
        // Every orientation gets an entry, an empty list when no element lines exist for it.
        return escenas.map { escena ->
            escena.copy(
                capas = Orientacion.entries.associateWith { orientacion ->
                    capas[escena.id]?.get(orientacion)?.toList().orEmpty()
                },
            )
        }
    }

    private fun decodificarEscena(linea: String): Escena? {
        val campos = FieldCodec.split(linea)
        if (campos.size != CAMPOS_DE_LA_ESCENA) return null
        // An empty id is rejected; an empty name is accepted.
        val id = FieldCodec.unescape(campos[1]).ifEmpty { return null }
        // An empty field means a scene not from the factory, while an unrecognised name rejects
        // the line.
        val deFabrica = if (campos[3].isEmpty()) {
            null
        } else {
            EscenaDeFabrica.entries.firstOrNull { it.name == campos[3] } ?: return null
        }
        val nombre = FieldCodec.unescape(campos[2])
        // Strict parsing accepts only exactly "true" or "false".
        val conCamara = campos[4].toBooleanStrictOrNull() ?: return null
        val activa = campos[5].toBooleanStrictOrNull() ?: return null
        val fondo = decodificarFondo(campos[6], campos[7]) ?: return null
        return Escena(id, nombre, deFabrica, conCamara, activa, fondo, emptyMap())
    }

    private fun decodificarElemento(linea: String): Triple<String, Orientacion, ElementoDeLaCapa>? {
        // The limit keeps any separators inside the encoded element in the last field:
        // "elemento|a|B|x|y" splits into four fields, the last being "x|y".
        val campos = linea.split(SEP, limit = CAMPOS_DEL_ELEMENTO)
        if (campos.size != CAMPOS_DEL_ELEMENTO) return null
        val id = FieldCodec.unescape(campos[1]).ifEmpty { return null }
        val orientacion = Orientacion.entries.firstOrNull { it.name == campos[2] } ?: return null
        val elemento = CapaCodec.decode(campos[3]).singleOrNull() ?: return null
        return Triple(id, orientacion, elemento)
    }

    /**
     * "equipos" ignores the value field; "color" fails unless the value parses as an Int.
     */
    private fun decodificarFondo(tipo: String, valor: String): Fondo? = when (tipo) {
        "equipos" -> Fondo.Equipos
        "color" -> valor.toIntOrNull()?.let { Fondo.Color(it) }
        "foto" -> Fondo.Foto(FieldCodec.unescape(valor))
        else -> null
    }

    private fun Fondo.tipoDelFondo(): String = when (this) {
        Fondo.Equipos -> "equipos"
        is Fondo.Color -> "color"
        is Fondo.Foto -> "foto"
    }

    /**
     * Must stay the inverse of decodificarFondo; Equipos writes an empty value field.
     */
    private fun Fondo.valorDelFondo(): String = when (this) {
        Fondo.Equipos -> ""
        is Fondo.Color -> argb.toString()
        is Fondo.Foto -> FieldCodec.escape(archivo)
    }
}
