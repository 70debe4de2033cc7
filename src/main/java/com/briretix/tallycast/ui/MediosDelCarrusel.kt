package com.briretix.tallycast.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.briretix.tallycast.core.MuestreoDeLaImagen

import java.io.File

/**
 * La carpeta donde viven los medios del carrusel, y su decodificado acotado.
 *
 * Se acota con un muestreo a la medida pedida, para no asignar un RGBA de varios megapíxeles por medio.
 */
class MediosDelCarrusel(private val carpeta: File) {

    /** Resuelve un nombre de medio contra la carpeta (sin validar el nombre). */
    fun rutaDe(nombre: String): File = File(carpeta, nombre)

    /** Si el medio existe en disco. `false` si el nombre no es aceptable. */
    fun existe(nombre: String): Boolean = nombre.aceptable() && rutaDe(nombre).isFile

    /**
     * Decodifica el medio con un muestreo acorde a [anchoMax]×[altoMax], para no asignar de más.
     * `null` si no existe el archivo, no se leen sus dimensiones o no se pudo decodificar.
     */
    fun decodificar(nombre: String, anchoMax: Int, altoMax: Int): Bitmap? {
        // The name is checked before it is joined to the folder.
        if (!existe(nombre)) return null
        val archivo = rutaDe(nombre)
        // The native size is read first because the sample size depends on it.
        val (wFoto, hFoto) = dimensiones(archivo) ?: return null
        val opciones = BitmapFactory.Options().apply {
            // The larger limit serves as the single bound for both sides.
            inSampleSize = MuestreoDeLaImagen.para(wFoto, hFoto, maxOf(anchoMax, altoMax))
            // ARGB_8888 keeps the alpha channel of the media.
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        // Si el archivo es corrupto o hostil, el fallo de la decodificación se aísla: el medio no se dibuja.
        return try {
            BitmapFactory.decodeFile(archivo.absolutePath, opciones)
        } catch (_: Throwable) {
            null
        }
    }

    /** El ancho y alto **nativos** sin decodificar los píxeles (para el muestreo), o `null`. */
    private fun dimensiones(archivo: File): Pair<Int, Int>? {
        // With inJustDecodeBounds only the header is read; no pixel memory is allocated.
        val opciones = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(archivo.absolutePath, opciones)
        // A non-positive size means the header could not be read, so decoding is not attempted.
        return if (opciones.outWidth > 0 && opciones.outHeight > 0) opciones.outWidth to opciones.outHeight else null
    }

    /**
     * `true` si el nombre es un **solo componente seguro** para unir a la carpeta: sin separadores (`/`,
     * `\`), sin saltos de directorio `.`/`..`, y `File(nombre).name == nombre`.
     */
    private fun String.aceptable(): Boolean =
        isNotBlank() && !contains('/') && !contains('\\') && this != "." && this != ".." && File(this).name == this

    companion object {
        /** La carpeta bajo los archivos privados donde viven los medios del carrusel. */
        const val CARPETA = "medios"

        /** La implementación de la app: los medios del carrusel bajo `archivosPrivados/medios`. */
        fun enLaApp(archivosPrivados: File) = MediosDelCarrusel(File(archivosPrivados, CARPETA))
    }
}
