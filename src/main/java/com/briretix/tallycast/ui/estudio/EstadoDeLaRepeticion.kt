package com.briretix.tallycast.ui.estudio

import com.briretix.tallycast.estudio.acortarALoDisponible

/**
 * El estado de la repetición en el estudio: el fragmento, la cabeza de reproducción, lo grabado
 * que se puede recorrer y las marcas. Es inmutable: cada cambio devuelve una copia.
 */
data class EstadoDeLaRepeticion(
    val fragmento: Fragmento,
    val cabezaMs: Long,
    val reproduciendo: Boolean,
    val largoDelBufferMs: Long,
    val marcas: List<MarcaDeLaRepeticion>,
    val disponible: LongRange = 0L..largoDelBufferMs,
    val cargando: Boolean = false,
    /** Sube cada vez que la jugada da la vuelta. */
    val vuelta: Int = 0,
    /** La marca en la que se centró el fragmento; al elegir otra duración se vuelve a centrar en ella. */
    val marcaElegidaMs: Long? = null,
) {
    /** Cuánto se puede mirar hacia atrás. */
    val disponibleMs: Long get() = (disponible.last - disponible.first).coerceAtLeast(0L)
    val hayGrabado: Boolean get() = disponibleMs > 0L

    fun alArrastrarLaBanda(corrimientoMs: Long): EstadoDeLaRepeticion {
        // The head is clamped into the new fragment, so it may land on the end and wrap.
        val nuevo = ReglasDeRepeticion.mover(fragmento, corrimientoMs, largoDelBufferMs, disponible)
        return copy(
            fragmento = nuevo,
            cabezaMs = recortarAlFragmento(cabezaMs, nuevo),
        ).ajustarLaMarcha()
    }

    fun alMoverElAsa(asa: Asa, bordeMs: Long): EstadoDeLaRepeticion {
        val nuevo = ReglasDeRepeticion.moverAsa(fragmento, asa, bordeMs, largoDelBufferMs, disponible)
        return copy(
            fragmento = nuevo,
            cabezaMs = recortarAlFragmento(cabezaMs, nuevo),
        ).ajustarLaMarcha()
    }

    /**
     * El corte pasa a medir [segundos], centrado en la marca elegida o, si no hay ninguna, en lo
     * último grabado, y acortado a lo que hay disponible.
     */
    fun alElegirDuracion(segundos: Int): EstadoDeLaRepeticion {
        // With nothing recorded there is nothing to centre on, so the state is left unchanged.
        if (!hayGrabado) return this
        // Without a chosen mark, the cut ends near the latest recorded moment.
        val ancla = marcaElegidaMs ?: disponible.last
        val nuevo = acortarALoDisponible(
            ReglasDeRepeticion.centrar(ancla, 1000L * segundos, largoDelBufferMs),
            disponible, largoDelBufferMs,
        )
        return copy(fragmento = nuevo, cabezaMs = nuevo.inicioMs).ajustarLaMarcha()
    }

    fun alElegirUnaMarca(marcaMs: Long): EstadoDeLaRepeticion {
        if (!hayGrabado) return this
        val nuevo = acortarALoDisponible(
            ReglasDeRepeticion.centrar(marcaMs, fragmento.largoMs, largoDelBufferMs),
            disponible, largoDelBufferMs,
        )
        // Keeping the mark lets a later duration change recentre on it.
        return copy(fragmento = nuevo, cabezaMs = nuevo.inicioMs, marcaElegidaMs = marcaMs)
            .ajustarLaMarcha()
    }

    fun alAlternarReproduccion(): EstadoDeLaRepeticion = when {
        reproduciendo -> copy(reproduciendo = false)
        else -> {
            // Edges are ordered with min/max so a fragment whose start lies after its end still
            // gives a valid range.
            val inicio = minOf(fragmento.inicioMs, fragmento.finMs)
            val fin = maxOf(fragmento.inicioMs, fragmento.finMs)
            copy(
                cabezaMs = if (cabezaMs >= fin) inicio else cabezaMs,
                reproduciendo = true,
            ).ajustarLaMarcha()
        }
    }

    /** Vuelve al principio del fragmento, sigue reproduciendo y cuenta una vuelta más. */
    fun alDarLaVuelta(): EstadoDeLaRepeticion = copy(
        cabezaMs = minOf(fragmento.inicioMs, fragmento.finMs),
        reproduciendo = true,
        vuelta = vuelta + 1,
    )

    /** Si se está reproduciendo y la cabeza quedó en el fin del fragmento o más allá, la lleva al
     *  principio y cuenta una vuelta. */
    private fun ajustarLaMarcha(): EstadoDeLaRepeticion {
        if (!reproduciendo) return this
        val inicio = minOf(fragmento.inicioMs, fragmento.finMs)
        val fin = maxOf(fragmento.inicioMs, fragmento.finMs)
        // A head exactly at the end counts as finished and wraps to the start.
        if (cabezaMs < fin) return this
        return copy(cabezaMs = inicio, vuelta = vuelta + 1)
    }
}

/** Acota la cabeza a los bordes del fragmento. */
private fun recortarAlFragmento(ms: Long, fragmento: Fragmento): Long {
    val inicio = minOf(fragmento.inicioMs, fragmento.finMs)
    val fin = maxOf(fragmento.inicioMs, fragmento.finMs)
    // coerceIn needs inicio <= fin, which the min/max above guarantees.
    return ms.coerceIn(inicio, fin)
}
