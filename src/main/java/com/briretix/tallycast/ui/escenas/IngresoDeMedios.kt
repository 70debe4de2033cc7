/*
 * Copies the content behind a Uri into the carousel media under a fresh name and returns that
 * name, or null if any step fails.
 */
package com.briretix.tallycast.ui.escenas

import android.content.Context
import android.net.Uri
import com.briretix.tallycast.ui.MediosDelCarrusel
import java.io.File
import java.io.FileOutputStream

/** Copia imágenes externas a los medios del carrusel. */
object IngresoDeMedios {
    private const val EXTENSION = ".jpg"

    fun copiar(
        contexto: Context,
        medios: MediosDelCarrusel,
        uri: Uri,
        momentoMs: Long = System.currentTimeMillis(),
        semilla: Int = 0,
    ): String? = runCatching {
        val carpeta = medios.rutaDe(nombrePara(momentoMs, semilla)).parentFile
        carpeta?.mkdirs()
        // The suffix climbs from semilla until neither the media nor the folder holds the name:
        // with momentoMs 1000 and semilla 0, a taken carrusel-1000-0.jpg becomes
        // carrusel-1000-1.jpg.
        var sufijo = semilla
        var nombre = nombrePara(momentoMs, sufijo)
        while (medios.existe(nombre) || File(carpeta, nombre).exists()) {
            sufijo++
            nombre = nombrePara(momentoMs, sufijo)
        }
        val destino = medios.rutaDe(nombre)
        val copiado = runCatching {
            contexto.contentResolver.openInputStream(uri)?.use { entrada ->
                FileOutputStream(destino).use { salida -> entrada.copyTo(salida) }
                true
            } ?: false
        }.getOrDefault(false)
        // A null stream, a failed copy or an empty copy leaves no file behind and ends as null.
        if (!copiado || destino.length() == 0L) {
            destino.delete()
            return@runCatching null
        }
        nombre
    }.getOrNull()

    /**
     * The name always ends in .jpg, whatever the copied content is.
     */
    fun nombrePara(momentoMs: Long, semilla: Int): String = "carrusel-$momentoMs-$semilla$EXTENSION"
}
