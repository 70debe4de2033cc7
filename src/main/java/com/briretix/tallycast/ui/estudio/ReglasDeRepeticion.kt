package com.briretix.tallycast.ui.estudio

/**
 * Length and placement rules for the repeated fragment, all in milliseconds within the buffer.
 */
object ReglasDeRepeticion {

    /** Largo mínimo de un fragmento. */
    const val LARGO_MINIMO_MS = 3_000L

    /**
     * Largest fragment length. It is capped by the buffer length wherever it is applied.
     */
    const val LARGO_MAXIMO_MS = 60_000L

    /**
     * Parte del largo que queda antes de la marca cuando se arma el fragmento
     * alrededor de ella.
     */
    private const val FRACCION_ANTES_DE_LA_MARCA = 0.65f

    /**
     * Lleva un fragmento a uno que el bucle pueda recorrer: ordena los bordes, los
     * recorta al buffer y deja el largo entre el mínimo y el máximo.
     *
     * Con un buffer más corto que el mínimo, el fragmento es el buffer entero.
     */
    fun acotar(fragmento: Fragmento, largoDelBufferMs: Long): Fragmento {
        if (largoDelBufferMs <= 0L) return Fragmento(0L, 0L)
        // Buffers of up to 3 s cannot hold the minimum, so the whole buffer is used.
        if (largoDelBufferMs <= LARGO_MINIMO_MS) return Fragmento(0L, largoDelBufferMs)

        val desde = minOf(fragmento.inicioMs, fragmento.finMs).coerceIn(0L, largoDelBufferMs)
        val hasta = maxOf(fragmento.inicioMs, fragmento.finMs).coerceIn(0L, largoDelBufferMs)
        val techo = minOf(LARGO_MAXIMO_MS, largoDelBufferMs)
        val largo = hasta - desde

        // El largo ya está dentro de los límites. Se respeta entero.
        if (largo in LARGO_MINIMO_MS..techo) return Fragmento(desde, hasta)

        // Si no, se recorta al máximo o se estira al mínimo sin salir del buffer.
        return when {
            largo > techo -> Fragmento(desde, desde + techo)
            // A short fragment is stretched forward from its start. If that would leave the
            // buffer, it is anchored to the buffer end instead. For example, buffer 10_000 and
            // 9_000..9_500 give 7_000..10_000.
            desde + LARGO_MINIMO_MS <= largoDelBufferMs -> Fragmento(desde, desde + LARGO_MINIMO_MS)
            else -> Fragmento(largoDelBufferMs - LARGO_MINIMO_MS, largoDelBufferMs)
        }
    }

    /**
     * Corre el fragmento sin cambiarle el largo y sin salir del tramo.
     */
    fun mover(
        fragmento: Fragmento,
        corrimientoMs: Long,
        largoDelBufferMs: Long,
        // El tramo dentro del cual puede moverse el fragmento.
        tramo: LongRange = 0L..largoDelBufferMs,
    ): Fragmento {
        val acotado = acotar(fragmento, largoDelBufferMs)
        val dentro = tramoDentroDe(tramo, largoDelBufferMs)
        // Si el tramo es más corto que el fragmento, el fragmento queda del largo del tramo.
        val largo = minOf(acotado.largoMs, dentro.last - dentro.first)
        // A zero-length span gives an empty fragment at its start.
        if (largo <= 0L) return Fragmento(dentro.first, dentro.first)

        // The upper bound keeps the end inside the span. largo never exceeds the span, so the
        // range is valid.
        val inicio = (acotado.inicioMs + corrimientoMs).coerceIn(dentro.first, dentro.last - largo)
        return Fragmento(inicio, inicio + largo)
    }

    /**
     * Mueve UNA punta — el borde de inicio o el de fin —, sin salir del tramo y
     * respetando el largo mínimo y el máximo.
     */
    fun moverAsa(
        fragmento: Fragmento,
        asa: Asa,
        nuevoBordeMs: Long,
        largoDelBufferMs: Long,
        tramo: LongRange = 0L..largoDelBufferMs,
    ): Fragmento {
        if (largoDelBufferMs <= 0L) return acotar(fragmento, largoDelBufferMs)
        val dentro = tramoDentroDe(tramo, largoDelBufferMs)
        // Se parte de un fragmento ya acotado al tramo: el que se mueve es el borde.
        val base = mover(fragmento, 0L, largoDelBufferMs, tramo = dentro)
        if (base.largoMs <= 0L) return base

        return when (asa) {
            Asa.INICIO -> {
                // La otra punta queda quieta. Para adelante se afila hasta el mínimo;
                // para atrás se ensancha hasta el máximo o hasta el borde del tramo.
                val techo = base.finMs - LARGO_MINIMO_MS
                val piso = (base.finMs - LARGO_MAXIMO_MS).coerceAtLeast(dentro.first)
                // This check keeps piso at or below techo, so coerceIn gets a valid range.
                val inicio = if (techo <= dentro.first) dentro.first
                else nuevoBordeMs.coerceIn(piso, techo)
                Fragmento(inicio, base.finMs)
            }
            Asa.FIN -> {
                val piso = base.inicioMs + LARGO_MINIMO_MS
                val techo = (base.inicioMs + LARGO_MAXIMO_MS).coerceAtMost(dentro.last)
                // This is the mirror of INICIO. The check keeps piso at or below techo for
                // coerceIn.
                val fin = if (piso >= dentro.last) dentro.last
                else nuevoBordeMs.coerceIn(piso, techo)
                Fragmento(base.inicioMs, fin)
            }
        }
    }

    /**
     * Los últimos X segundos como fragmento. Con cero o menos, el fragmento
     * mínimo al final del buffer.
     */
    fun ultimos(segundos: Int, largoDelBufferMs: Long): Fragmento {
        if (largoDelBufferMs <= 0L) return Fragmento(0L, 0L)
        // acotar stretches the empty end point to the minimum. For example, a 20_000 buffer gives
        // 17_000..20_000.
        if (segundos <= 0) return acotar(Fragmento(largoDelBufferMs, largoDelBufferMs), largoDelBufferMs)
        // Multiplying by 1000L keeps the product in Long, so large second counts do not overflow
        // Int.
        val inicio = (largoDelBufferMs - segundos * 1000L).coerceAtLeast(0L)
        return acotar(Fragmento(inicio, largoDelBufferMs), largoDelBufferMs)
    }

    /**
     * Un fragmento de [duracionMs] alrededor de [marcaMs], con la mayor parte antes
     * de la marca.
     */
    fun centrar(marcaMs: Long, duracionMs: Long, largoDelBufferMs: Long): Fragmento {
        if (largoDelBufferMs <= 0L) return Fragmento(0L, 0L)
        val minimo = minOf(LARGO_MINIMO_MS, largoDelBufferMs)
        // Both limits shrink to a short buffer, so largo always fits in it.
        val maximo = minOf(LARGO_MAXIMO_MS, largoDelBufferMs)
        val largo = duracionMs.coerceIn(minimo, maximo)
        val marca = marcaMs.coerceIn(0L, largoDelBufferMs)
        val antes = (largo * FRACCION_ANTES_DE_LA_MARCA).toLong()
        // For example, largo 10_000 puts 6_500 before the mark, so mark 20_000 gives
        // 13_500..23_500. Near either buffer edge, the fragment slides to stay inside.
        val desde = (marca - antes).coerceIn(0L, largoDelBufferMs - largo)
        return Fragmento(desde, desde + largo)
    }

    /**
     * Ordena los bordes del tramo y los recorta al buffer.
     */
    private fun tramoDentroDe(tramo: LongRange, largoDelBufferMs: Long): LongRange {
        if (largoDelBufferMs <= 0L) return 0L..0L
        // Reversed bounds are reordered, so a backwards range still yields a valid span.
        val desde = minOf(tramo.first, tramo.last).coerceIn(0L, largoDelBufferMs)
        val hasta = maxOf(tramo.first, tramo.last).coerceIn(0L, largoDelBufferMs)
        return desde..hasta
    }
}
