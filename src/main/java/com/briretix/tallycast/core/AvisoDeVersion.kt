package com.briretix.tallycast.core

import java.io.File

/**
 * Lo que el servidor de actualizaciones anuncia en version.json: la versión, el nombre del apk a
 * bajar (relativo al servidor), su SHA-256 y, si lo dice, su tamaño en bytes (0 si no).
 */
data class AvisoDeVersion(
    val versionCode: Int,
    val versionName: String,
    val apk: String,
    val sha256: String,
    val tamano: Long = 0,
) {
    /** Si [archivo] es el apk anunciado. */
    fun coincideCon(archivo: File): Boolean = VersionActualizacion.coincideSha256(sha256, archivo)
}
