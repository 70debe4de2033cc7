package com.briretix.tallycast.ui.estudio

/**
 * Calcula qué posición de qué archivo tiene que mostrar la previa en cada instante,
 * a partir del estado de la repetición y de los tramos disponibles.
 */
object PosicionDeLaPrevia {
    /**
     * Margen que se deja antes del final del archivo, para no pedir una posición
     * justo en el extremo de su duración.
     */
    const val MARGEN_FINAL_MS: Long = 100

    /**
     * Builds the request the preview box needs for the current replay state, span list and box
     * size.
     */
    fun de(
        estado: EstadoDeLaRepeticion,
        tramos: List<TramoDeLaPrevia>,
        anchoDeLaCajaPx: Int,
        altoDeLaCajaPx: Int,
        arranqueMs: Long = estado.cabezaMs,
        arrastrando: Boolean = false,
        salto: Int = 0,
    ): PedidoDeLaPrevia {
        // Zero or negative sizes become 1 px, so the request always carries a positive box size.
        val ancho = anchoDeLaCajaPx.coerceAtLeast(1)
        val alto = altoDeLaCajaPx.coerceAtLeast(1)
        // Dragging counts as stopped even while the replay plays, so the preview holds on the
        // head.
        val enMarcha = estado.reproduciendo && !arrastrando

        // En marcha se parte del arranque, nunca antes del tramo de la cabeza;
        // quieto o arrastrando, de la cabeza.
        val instanteMs = if (enMarcha) arranqueEnMarcha(estado, tramos, arranqueMs)
        else estado.cabezaMs

        // Spans with zero or inverted length are dropped before one is picked.
        val abiertos = tramos.filter { it.hastaMs > it.desdeMs }
        val tramo = tramoDeLaCabeza(instanteMs, abiertos)
            // Sin tramos no hay nada que mostrar.
            ?: return PedidoDeLaPrevia(
                ruta = null,
                posicionMs = 0,
                finMs = 0,
                pausar = true,
                anchoDeLaCajaPx = ancho,
                altoDeLaCajaPx = alto,
                arrastrando = arrastrando,
                tramo = null,
                vuelta = estado.vuelta,
                salto = salto,
            )

        // La posición y el fin se llevan al borde del tramo si quedaron afuera.
        val posicion = instanteMs.coerceIn(tramo.desdeMs, tramo.hastaMs)
        // The fragment edges may come reversed, so the later one is taken as the end.
        val finSinRecortar = maxOf(estado.fragmento.inicioMs, estado.fragmento.finMs)
        val fin = finSinRecortar.coerceIn(tramo.desdeMs, tramo.hastaMs)

        // Span times map to file times by offset. For example, with desdeMs 10_000, enElArchivoMs
        // 2_000 and position 12_500, the file position is 4_500.
        val posicionEnElArchivo = tramo.enElArchivoMs + (posicion - tramo.desdeMs)
        val finEnElArchivo = tramo.enElArchivoMs + (fin - tramo.desdeMs)
        // The end is raised to the position when the head is already past it. terminaElFragmento
        // uses the unclamped end.
        return PedidoDeLaPrevia(
            ruta = tramo.ruta,
            posicionMs = posicionEnElArchivo,
            finMs = finEnElArchivo.coerceAtLeast(posicionEnElArchivo),
            pausar = !enMarcha,
            anchoDeLaCajaPx = ancho,
            altoDeLaCajaPx = alto,
            terminaElFragmento = finSinRecortar <= tramo.hastaMs,
            arrastrando = arrastrando,
            tramo = tramo,
            vuelta = estado.vuelta,
            salto = salto,
        )
    }

    /** La cabeza que corresponde a un instante dentro del archivo del tramo,
     *  recortada al tramo. */
    fun cabezaDelInstante(instanteEnElArchivoMs: Long, tramo: TramoDeLaPrevia): Long =
        (tramo.desdeMs + (instanteEnElArchivoMs - tramo.enElArchivoMs))
            .coerceIn(tramo.desdeMs, tramo.hastaMs.coerceAtLeast(tramo.desdeMs))

    fun arranqueEnMarcha(
        estado: EstadoDeLaRepeticion,
        tramos: List<TramoDeLaPrevia>,
        arranqueMs: Long,
    ): Long {
        val abiertos = tramos.filter { it.hastaMs > it.desdeMs }
        // With no open span, the start is returned unchanged.
        val deLaCabeza = tramoDeLaCabeza(estado.cabezaMs, abiertos) ?: return arranqueMs
        return arranqueMs.coerceAtLeast(deLaCabeza.desdeMs)
    }

    /** El pedido recortado a la duración real del archivo. */
    fun recortarAlArchivo(pedido: PedidoDeLaPrevia, duracionDelArchivoMs: Long): PedidoDeLaPrevia {
        // An unknown or zero duration leaves the request untouched.
        if (duracionDelArchivoMs <= 0) return pedido
        // For example, a 5_000 ms file allows positions up to 4_900. Files under 100 ms allow only
        // 0.
        val ultimoFrameUsable = (duracionDelArchivoMs - MARGEN_FINAL_MS).coerceAtLeast(0)
        val posicion = pedido.posicionMs.coerceIn(0, ultimoFrameUsable)
        // The end may reach the full duration, not just the margin.
        val fin = pedido.finMs.coerceIn(posicion, duracionDelArchivoMs.coerceAtLeast(posicion))
        if (posicion == pedido.posicionMs && fin == pedido.finMs) return pedido
        return pedido.copy(posicionMs = posicion, finMs = fin)
    }

    /**
     * El primer tramo que termina después de la cabeza; si no hay ninguno, el último.
     * Sin tramos, null.
     */
    private fun tramoDeLaCabeza(
        cabezaMs: Long,
        tramos: List<TramoDeLaPrevia>,
    ): TramoDeLaPrevia? {
        if (tramos.isEmpty()) return null
        // A head past every span falls on the last one.
        return tramos.firstOrNull { cabezaMs < it.hastaMs } ?: tramos.last()
    }
}
