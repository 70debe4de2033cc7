/*
 * Escapes four fields holding the separator, a backslash, a newline and nothing, joins them with
 * FieldCodec.SEPARATOR, then splits and unescapes them, expecting the same list back.
 */
package com.briretix.tallycast.core

import org.junit.Assert.assertEquals
import org.junit.Test

class FieldCodecTest {

    @Test
    fun unCampoConSeparadoresBarrasYSaltosVuelveIgual() {
        val campos = listOf("Los | Leones", "C:\\equipos", "dos\nlíneas", "")
        val linea = campos.joinToString(FieldCodec.SEPARATOR.toString()) { FieldCodec.escape(it) }

        assertEquals(campos, FieldCodec.split(linea).map { FieldCodec.unescape(it) })
    }
}
