/*
 * Parses the server's version.json into an AvisoDeVersion and classifies it against the installed
 * versionCode as newer, same, older or unreadable.
 */
package com.briretix.tallycast.core

import org.json.JSONObject

/** Lo que resulta de comparar el aviso del servidor con la versión instalada. */
sealed interface VeredictoDeVersion {
    /** El servidor tiene una versión más nueva que la instalada. */
    data class HayNueva(val aviso: AvisoDeVersion) : VeredictoDeVersion

    /** La instalada es la que ofrece el servidor. */
    data class Ultima(val versionName: String) : VeredictoDeVersion

    /** El servidor ofrece una versión más vieja que la instalada. */
    data class ServidorAtrasado(val versionNameServidor: String) : VeredictoDeVersion

    /** El aviso no es un version.json que se pueda leer. */
    data object Ilegible : VeredictoDeVersion

    companion object {
        /**
         * [texto] es el version.json: `versionCode`, `versionName`, `apk`, `sha256` y, opcional,
         * `tamano`. Cualquier campo obligatorio que falte lo vuelve [Ilegible].
         */
        fun de(texto: String, versionInstalada: Int): VeredictoDeVersion {
            // Malformed JSON or a required field that is missing or of the wrong type throws, and
            // the catch turns it into Ilegible.
            val aviso = try {
                // tamano is optional and becomes 0 when absent.
                val json = JSONObject(texto)
                AvisoDeVersion(
                    versionCode = json.getInt("versionCode"),
                    versionName = json.getString("versionName"),
                    apk = json.getString("apk"),
                    sha256 = json.getString("sha256"),
                    tamano = json.optLong("tamano", 0),
                )
            } catch (_: Exception) {
                return Ilegible
            }
            // Only versionCode decides; versionName is passed along, so installed 12 against
            // server 12 is Ultima even if the names differ.
            return when {
                aviso.versionCode > versionInstalada -> HayNueva(aviso)
                aviso.versionCode == versionInstalada -> Ultima(aviso.versionName)
                else -> ServidorAtrasado(aviso.versionName)
            }
        }
    }
}
