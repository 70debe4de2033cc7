package com.briretix.tallycast.core

/**
 * Las **medidas** que dibuja la guía mientras se arrastra un marcador, a lo sumo dos:
 *
 * - **una vertical**, el vano más corto entre el recuadro que se arrastra y otro recuadro en X;
 * - **una horizontal**, el vano más corto entre el recuadro que se arrastra y otro recuadro en Y.
 */
object MedidasDelArrastre {

    /** Distancia máxima, en fracción del cuadro, de un vano que todavía se dibuja. */
    const val ALCANCE = 0.2f

    /**
     * Las medidas que vale la pena dibujar: a lo sumo una por eje, la más corta que quede dentro
     * de [alcance] y sea mayor que cero. Vacío si [alcance] no es positivo.
     */
    fun alrededor(
        arrastrado: LugarEnElCuadro,
        otros: List<LugarEnElCuadro>,
        alcance: Float = ALCANCE,
    ): List<MedidaDelArrastre> {
        // This only skips work, since the filters below would already leave nothing.
        if (alcance <= 0f) return emptyList()
        val horizontal = otros
            .mapNotNull { franjaHorizontal(arrastrado, it) }
            .filter { it.distancia > 0f && it.distancia <= alcance }
            .minByOrNull { it.distancia }
        val vertical = otros
            .mapNotNull { franjaVertical(arrastrado, it) }
            .filter { it.distancia > 0f && it.distancia <= alcance }
            .minByOrNull { it.distancia }
        // The horizontal-gap measure comes first. Either one is left out when no box qualifies.
        return listOfNotNull(horizontal, vertical)
    }

    /**
     * El hueco en X entre los dos recuadros: desde el borde derecho del de la izquierda hasta el
     * borde izquierdo del de la derecha. Se dibuja sobre el eje [EjeDeLaGuia.VERTICAL].
     */
    private fun franjaHorizontal(
        a: LugarEnElCuadro,
        b: LugarEnElCuadro,
    ): MedidaDelArrastre? {
        // X de IMAGEN como coordenadas, no distancias.
        val desde = minOf(a.x + a.ancho, b.x + b.ancho)
        // This works in either box order. With a at x 0.1, width 0.2 and b at x 0.5, the gap runs
        // from 0.3 to 0.5: distance 0.2, 20%.
        val hasta = maxOf(a.x, b.x)
        // Con solapamiento no hay hueco que medir.
        if (hasta < desde) return null
        // Touching edges give distance 0, which the filter drops. If the dragged box is also in
        // otros, it overlaps itself and yields null.
        return MedidaDelArrastre(EjeDeLaGuia.VERTICAL, desde, hasta)
    }

    /**
     * El hueco en Y entre los dos recuadros: desde el borde inferior del de arriba hasta el borde
     * superior del de abajo. Se dibuja sobre el eje [EjeDeLaGuia.HORIZONTAL].
     */
    private fun franjaVertical(
        a: LugarEnElCuadro,
        b: LugarEnElCuadro,
    ): MedidaDelArrastre? {
        // Y de IMAGEN como coordenadas, no distancias.
        val desde = minOf(a.y + a.alto, b.y + b.alto)
        val hasta = maxOf(a.y, b.y)
        if (hasta < desde) return null
        return MedidaDelArrastre(EjeDeLaGuia.HORIZONTAL, desde, hasta)
    }
}
