/*
 * Stores team logos as files. guardar runs the image through ProcesadorDeLogo, writes the PNG
 * under a freshly generated name and returns that name; leer and borrar take the same name back as
 * is.
 */
package com.briretix.tallycast.data.logo

import com.briretix.tallycast.data.AlmacenDeArchivos
import com.briretix.tallycast.data.GeneradorDeId

/**
 * Los escudos de los equipos, un archivo cada uno bajo [CARPETA] en el [archivos]. El equipo
 * guarda solo el nombre que devuelve [guardar] y con él se lee o se borra el escudo.
 */
class Logos(
    private val archivos: AlmacenDeArchivos,
    private val procesador: ProcesadorDeLogo,
    private val generadorDeId: GeneradorDeId = GeneradorDeId.aleatorio,
) {
    /** Procesa y guarda la imagen con un nombre nuevo; null si no era una imagen legible. */
    fun guardar(entrada: ByteArray): String? {
        // Nothing is written when processing fails.
        val escudo = procesador.procesar(entrada) ?: return null
        // The returned name includes the folder, as in "logos/<id>.png", so callers pass it back
        // unchanged.
        val nombre = "$CARPETA/${generadorDeId.nuevo()}.png"
        archivos.escribir(nombre, escudo)
        return nombre
    }

    /** Los bytes del escudo; null si no hay archivo con ese nombre. */
    fun leer(nombre: String): ByteArray? = archivos.leer(nombre)

    fun borrar(nombre: String) {
        archivos.borrar(nombre)
    }

    companion object {
        const val CARPETA = "logos"
    }
}
