/*
 * Keeps a sliding window of recorded segments and the marks placed on them, and every public
 * method locks on the same instance. cerrarSegmento turns each cut into a closed segment and trims
 * the window. tomasPara clips the stored segments to a fragment. retener and soltar pause and
 * resume the trimming, so the footage under an open sheet stays put.
 */
package com.briretix.tallycast.estudio

import com.briretix.tallycast.ui.estudio.Fragmento
import com.briretix.tallycast.ui.estudio.MarcaDeLaRepeticion
import com.briretix.tallycast.ui.estudio.TipoDeMarca

/**
 * El anillo de la repetición: los segmentos cerrados de los últimos [largoMs] milisegundos (en
 * el reloj elapsedRealtime) y las marcas puestas sobre ellos. El segmento que queda entero
 * fuera de la ventana sale del anillo y se entrega a [alSalir]; mientras se retiene, no sale
 * ninguno.
 */
class AnilloDeSegmentos(
    val largoMs: Long,
    private val alSalir: (Segmento) -> Unit,
) {
    /** Un archivo grabado, [nombre] su ruta, con lo que cubre de [desdeMs] a [hastaMs]. */
    data class Segmento(val nombre: String, val desdeMs: Long, val hastaMs: Long)

    private val guardados = ArrayDeque<Segmento>()
    private val marcas = mutableListOf<MarcaDeLaRepeticion>()

    /** Donde empieza el segmento que se está grabando; null antes del primer corte. */
    private var corteMs: Long? = null
    private var retenido = false

    /**
     * Cierra en [hastaMs] el segmento que se grababa en [nombre] y abre el siguiente ahí mismo.
     * La primera llamada solo marca dónde empieza el primero.
     */
    @Synchronized
    fun cerrarSegmento(hastaMs: Long, nombre: String) {
        // Each segment runs from the previous cut to this one, and nombre names the file that was
        // just closed, not the next one.
        val desde = corteMs
        corteMs = hastaMs
        if (desde != null) guardados.addLast(Segmento(nombre, desde, hastaMs))
        descartar(hastaMs)
    }

    /** El fin de lo último cerrado; null si todavía no hay segmentos. */
    @Synchronized
    fun fronteraMs(): Long? = guardados.lastOrNull()?.hastaMs

    /** Los segmentos del anillo, del más viejo al más nuevo. */
    @Synchronized
    fun segmentos(): List<Segmento> = guardados.toList()

    /** Nada sale del anillo hasta [soltar]. */
    @Synchronized
    fun retener() {
        retenido = true
    }

    /** Deja de retener y saca lo que ya quedó fuera de la ventana que termina en [fronteraMs]. */
    @Synchronized
    fun soltar(fronteraMs: Long) {
        retenido = false
        descartar(fronteraMs)
    }

    /** Las partes de cada segmento que caen dentro del [fragmento], en orden. */
    @Synchronized
    fun tomasPara(fragmento: Fragmento): List<Toma> =
        guardados.filter { it.hastaMs > fragmento.inicioMs && it.desdeMs < fragmento.finMs }
            .map { Toma(it, maxOf(fragmento.inicioMs, it.desdeMs), minOf(fragmento.finMs, it.hastaMs)) }

    /**
     * A mark is stored even while the ring is retained, and marks are never sorted; marcasVigentes
     * filters them by time, not by position.
     */
    @Synchronized
    fun marcar(enMs: Long, tipo: TipoDeMarca) {
        marcas += MarcaDeLaRepeticion(enMs, tipo)
    }

    /** Las marcas que siguen en el anillo y caen antes de [fronteraMs]. */
    @Synchronized
    fun marcasVigentes(fronteraMs: Long): List<MarcaDeLaRepeticion> = marcas.filter { it.enMs <= fronteraMs }

    private fun descartar(ahoraMs: Long) {
        // While retained, neither segments nor marks leave; they pile up until soltar trims them.
        if (retenido) return
        // Only whole segments leave, and the oldest goes to alSalir first. With largoMs 120000 and
        // ahoraMs 200000 the floor is 80000, so a segment ending at 80000 leaves, but one covering
        // 70000..90000 stays.
        val piso = ahoraMs - largoMs
        while (guardados.isNotEmpty() && guardados.first().hastaMs <= piso) {
            alSalir(guardados.removeFirst())
        }
        // Marks go with the footage they were put on.
        val inicio = guardados.firstOrNull()?.desdeMs ?: piso
        // When no segment is left, the floor itself is the limit, so marks older than the window
        // also go.
        marcas.removeAll { it.enMs < inicio }
    }
}
