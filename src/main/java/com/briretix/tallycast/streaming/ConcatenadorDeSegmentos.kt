package com.briretix.tallycast.streaming

import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream

/**
 * Une segmentos grabados en un solo archivo, copiándolos byte a byte y enteros, uno tras otro,
 * en el descriptor de destino (que sigue siendo de quien lo pasa: no se cierra). Los cortes
 * dicen qué parte de cada segmento se pide; el largo que se informa es la suma de esas partes.
 * Un segmento que falta o está vacío se salta con una advertencia.
 */
class ConcatenadorDeSegmentos {

    /** La parte de [ruta] que se pide, de [desdeMs] a [hastaMs]; sin fin, el segmento entero. */
    data class Corte(val ruta: String, val desdeMs: Long = 0L, val hastaMs: Long? = null)

    /**
     * [entro] si quedó al menos un segmento unido; [segmentos] los unidos y [largoMs] lo que
     * suman sus cortes con fin conocido.
     */
    data class Resultado(
        val entro: Boolean,
        val segmentos: Int = 0,
        val largoMs: Long = 0L,
        val advertencia: String? = null,
        val fallo: String? = null,
    )

    fun concatenar(cortes: List<Corte>, destino: FileDescriptor): Resultado {
        val presentes = cortes.filter { File(it.ruta).let { archivo -> archivo.isFile && archivo.length() > 0L } }
        val faltan = cortes.size - presentes.size
        val advertencia = if (faltan > 0) "faltan $faltan de ${cortes.size} segmentos" else null
        if (presentes.isEmpty()) return Resultado(false, advertencia = advertencia, fallo = "no hay segmentos que unir")
        return try {
            // The stream is not closed, so the caller's descriptor stays open.
            val salida = FileOutputStream(destino)
            presentes.forEach { corte -> File(corte.ruta).inputStream().use { it.copyTo(salida) } }
            salida.flush()
            val largo = presentes.sumOf { corte -> corte.hastaMs?.let { (it - corte.desdeMs).coerceAtLeast(0L) } ?: 0L }
            Resultado(true, presentes.size, largo, advertencia)
        } catch (e: Exception) {
            Resultado(false, advertencia = advertencia, fallo = e.message ?: e.toString())
        }
    }
}
