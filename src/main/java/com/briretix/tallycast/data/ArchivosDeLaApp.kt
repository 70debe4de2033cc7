package com.briretix.tallycast.data

import java.io.File

/**
 * Almacén de archivos sobre un directorio concreto. Los nombres se
 * resuelven relativos a [directorioBase] y pueden contener subcarpetas.
 */
class ArchivosDeLaApp(private val directorioBase: File) : AlmacenDeArchivos {

    override fun escribir(nombre: String, bytes: ByteArray) {
        val archivo = File(directorioBase, nombre)
        // Creates missing subfolders first so nested names like "a/b.json" can be written.
        archivo.parentFile?.mkdirs()
        archivo.writeBytes(bytes)
    }

    override fun leer(nombre: String): ByteArray? {
        val archivo = File(directorioBase, nombre)
        return if (archivo.isFile) archivo.readBytes() else null
    }

    override fun existe(nombre: String): Boolean =
        File(directorioBase, nombre).isFile

    override fun borrar(nombre: String) {
        // A missing file is not an error: nothing is deleted and nothing throws.
        File(directorioBase, nombre).delete()
    }
}
