/*
 * Turns a connected account into line-based text and back. encode writes a version line, then one
 * escaped line with platform, name, photo and token, then one line per page. decode checks the
 * version and every line, and returns null on the first mismatch, so a partial account is never
 * rebuilt.
 */
package com.briretix.tallycast.core.auth

import com.briretix.tallycast.core.FieldCodec
import com.briretix.tallycast.core.Plataforma

/**
 * Codec versionado de una cuenta conectada. NO es JSON.
 *
 * Formato V|1, los textos escapados con [FieldCodec]:
 *
 *   línea 1 : "V|1"
 *   línea 2 : plataforma|nombre|foto|token
 *   líneas  : P|id|nombre|foto   (una por página)
 *
 * Una foto vacía es null. La cuenta vacía (ninguna) es el texto vacío.
 */
object CuentaConectadaCodec {

    private const val VERSION = "V|1"
    private const val PAGINA = "P"
    private const val FIN = '\n'

    fun encode(cuenta: CuentaConectada?): String {
        // A missing account encodes to the empty text, which decode turns back into null because
        // it has no version line.
        if (cuenta == null) return ""
        val lineas = mutableListOf(
            VERSION,
            listOf(cuenta.plataforma.name, cuenta.nombre, cuenta.foto.orEmpty(), cuenta.accessToken)
                .joinToString(FieldCodec.SEPARATOR.toString(), transform = FieldCodec::escape),
        )
        // The page tag stays unescaped so decode can compare it directly; each value is escaped on
        // its own before the join.
        cuenta.paginas.forEach { p ->
            lineas += listOf(PAGINA, FieldCodec.escape(p.id), FieldCodec.escape(p.nombre), FieldCodec.escape(p.foto.orEmpty()))
                .joinToString(FieldCodec.SEPARATOR.toString())
        }
        return lineas.joinToString(FIN.toString())
    }

    /** Null para la cuenta vacía, una versión desconocida o cualquier línea rota. */
    fun decode(texto: String): CuentaConectada? {
        // Empty lines are dropped, so a trailing newline or a blank line does not break decoding.
        val lineas = texto.split(FIN).filter { it.isNotEmpty() }
        // A version line with no account line after it is rejected as well.
        if (lineas.firstOrNull() != VERSION || lineas.size < 2) return null
        val campos = FieldCodec.split(lineas[1]).map(FieldCodec::unescape)
        if (campos.size != 4) return null
        // The platform must match an enum name exactly; any other text, including a different
        // case, makes the whole account null.
        val plataforma = Plataforma.entries.firstOrNull { it.name == campos[0] } ?: return null
        val paginas = lineas.drop(2).map { linea ->
            val p = FieldCodec.split(linea)
            // map is inline, so this return leaves decode itself: one broken page line discards
            // the whole account, not just that page.
            if (p.size != 4 || p[0] != PAGINA) return null
            ParPaginaFacebook(FieldCodec.unescape(p[1]), FieldCodec.unescape(p[2]), FieldCodec.unescape(p[3]).ifEmpty { null })
        }
        // Empty photo text becomes null here, so an account saved with an empty photo string comes
        // back with no photo.
        return CuentaConectada(plataforma, campos[1], campos[2].ifEmpty { null }, campos[3], paginas)
    }
}
