package com.briretix.tallycast.ui.estudio

/**
 * Las decisiones que el bucle de la previa toma sin tocar nada —cuándo un decodificador
 * sirve, cuándo la entrada se atascó, qué trae un pedido nuevo, qué se abandona, qué es
 * del pedido vigente, cuándo ya pasó el fin.
 *
 * Todas puras: entran datos y sale una decisión.
 */
object AgendaDeLaPrevia {

    /**
     * ¿Vale seguir usando el decodificador actual? Solo si es el mismo archivo, la misma
     * caja y la entrada no quedó cerrada.
     */
    fun sirveElDecodificador(mismoArchivo: Boolean, mismaCaja: Boolean, entradaCerrada: Boolean): Boolean =
        mismoArchivo && mismaCaja && !entradaCerrada

    /**
     * ¿Lleva demasiado sin salir nada tras el vaciado? Se da por atascado cuando se vació,
     * no hubo salida y ya pasó [ESPERA_TRAS_EL_VACIADO_MS].
     */
    fun seAtascoTrasElVaciado(seVacio: Boolean, huboSalida: Boolean, msDesdeElVaciado: Long): Boolean =
        seVacio && !huboSalida && msDesdeElVaciado >= ESPERA_TRAS_EL_VACIADO_MS

    /** Margen que se resta a la posición pedida al calcular desde dónde se ve. */
    const val TOLERANCIA_DE_BUSQUEDA_MS: Long = 100L

    /** Cuánto se espera tras el vaciado antes de darlo por atascado. */
    const val ESPERA_TRAS_EL_VACIADO_MS: Long = 500L

    /** Al arrastrar se busca por cuadro clave; si no, exacta. */
    fun busqueda(pedido: PedidoDeLaPrevia): BusquedaDeLaPrevia =
        if (pedido.arrastrando) BusquedaDeLaPrevia.CUADRO_CLAVE else BusquedaDeLaPrevia.EXACTA

    /** Qué hay que hacer con el decodificador al recibir [nuevo] sobre el [anterior]. */
    fun respuesta(anterior: PedidoDeLaPrevia?, nuevo: PedidoDeLaPrevia): RespuestaAlPedido = when {
        // El primer pedido: hay que buscar.
        anterior == null -> RespuestaAlPedido.BUSCAR
        // Lo único que cambió es que ahora se pausa.
        soloSePauso(anterior, nuevo) -> RespuestaAlPedido.CORTAR
        // Lo único que cambió es que empezó el arrastre.
        !anterior.arrastrando && nuevo.arrastrando &&
            anterior == nuevo.copy(arrastrando = false) -> RespuestaAlPedido.NADA
        else -> RespuestaAlPedido.BUSCAR
    }

    /**
     * ¿Toca abandonar el pedido en curso para darle paso a [vigente]?
     * Sí, salvo que ambos sean de arrastre y todavía no se haya mostrado nada.
     */
    fun abandonar(enCurso: PedidoDeLaPrevia, vigente: PedidoDeLaPrevia?, yaSeMostro: Boolean): Boolean =
        vigente == null || !(enCurso.arrastrando && vigente.arrastrando && !yaSeMostro)

    /** Qué toca hacer cuando se termina el archivo. */
    fun alTerminarElArchivo(pedido: PedidoDeLaPrevia, seMostro: Boolean): FinDelArchivo = when {
        // Order matters: this line must come before the no-image check. A stretch that ends the
        // fragment and is not paused loops around even if nothing was shown yet.
        !seMostro && !pedido.pausar && pedido.terminaElFragmento -> FinDelArchivo.DAR_LA_VUELTA
        // Reached only when nothing was shown and the pedido is paused or does not end the
        // fragment. Either way there is no image to report.
        !seMostro -> FinDelArchivo.AVISAR_QUE_NO_HAY_IMAGEN
        // From here on something was shown. Together with the first line, any unpaused pedido that
        // ends the fragment loops, whether or not an image appeared.
        pedido.terminaElFragmento && !pedido.pausar -> FinDelArchivo.DAR_LA_VUELTA
        // Shown, not paused and not ending the fragment: the stretch ends instead of looping. A
        // shown pedido that is paused falls through to NADA.
        !pedido.pausar -> FinDelArchivo.TERMINAR_EL_TRAMO
        else -> FinDelArchivo.NADA
    }

    /** Si [origen] es el pedido vigente. */
    fun esDelPedidoVigente(origen: PedidoDeLaPrevia, vigente: PedidoDeLaPrevia): Boolean =
        origen == vigente

    /** ¿Ya se pasó el fin del pedido? Solo cuenta si ya se mostró algo y no está en pausa. */
    fun pasoElFin(pedido: PedidoDeLaPrevia, instanteMs: Long, seMostro: Boolean): Boolean =
        seMostro && !pedido.pausar && instanteMs > pedido.finMs

    /**
     * Desde dónde se ve: el cuadro clave si se buscó por cuadro clave y se conoce; si no,
     * la posición pedida menos la tolerancia, sin bajar de cero.
     */
    fun visibleDesdeMs(pedido: PedidoDeLaPrevia, busqueda: BusquedaDeLaPrevia, cuadroClaveMs: Long): Long =
        if (busqueda == BusquedaDeLaPrevia.CUADRO_CLAVE && cuadroClaveMs >= 0L) cuadroClaveMs
        else (pedido.posicionMs - TOLERANCIA_DE_BUSQUEDA_MS).coerceAtLeast(0L)

    /** ¿El cuadro clave buscado es el que ya está a la vista? */
    fun yaEstaALaVista(busqueda: BusquedaDeLaPrevia, cuadroClaveUs: Long, aLaVistaUs: Long?): Boolean =
        busqueda == BusquedaDeLaPrevia.CUADRO_CLAVE && cuadroClaveUs >= 0L && aLaVistaUs == cuadroClaveUs

    /** Si lo único que cambió entre los dos pedidos es que ahora se pausa. */
    private fun soloSePauso(anterior: PedidoDeLaPrevia, actual: PedidoDeLaPrevia): Boolean =
        !anterior.pausar && actual.pausar &&
            anterior == actual.copy(pausar = false)
}
