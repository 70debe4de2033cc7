/*
 * Compares version.json with the installed build and checks a downloaded file's SHA-256 against
 * the announced hash.
 */
package com.briretix.tallycast.core

import java.io.File
import java.security.MessageDigest

/** Los pasos de la actualización que no dependen de Android. */
object VersionActualizacion {
    /** Lo mismo que [VeredictoDeVersion.de], con los argumentos al revés. */
    fun comparar(versionInstalada: Int, texto: String): VeredictoDeVersion =
        VeredictoDeVersion.de(texto, versionInstalada)

    /** Si el SHA-256 de [archivo] es [sha256] (en hexadecimal, sin importar mayúsculas). */
    fun coincideSha256(sha256: String, archivo: File): Boolean {
        val resumen = MessageDigest.getInstance("SHA-256")
        // Reads the file in 8 KiB blocks, so it is hashed without being loaded whole.
        archivo.inputStream().use { entrada ->
            val bloque = ByteArray(8_192)
            while (true) {
                val leido = entrada.read(bloque)
                if (leido < 0) break
                resumen.update(bloque, 0, leido)
            }
        }
        // The digest becomes lowercase hex and is compared with the trimmed expected value
        // ignoring case, so surrounding spaces or uppercase still match.
        return resumen.digest().joinToString("") { "%02x".format(it) }.equals(sha256.trim(), ignoreCase = true)
    }
}
