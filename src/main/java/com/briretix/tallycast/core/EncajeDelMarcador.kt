package com.briretix.tallycast.core

import kotlin.math.roundToInt

/**
 * La geometría del marcador: cuánto mide cada estilo, en em, y dónde cae en
 * el cuadro.
 *
 * La letra NO es fija: cada rótulo toma una fracción de SU cuadro, así que en
 * un cuadro más grande la letra también es más grande.
 */
object EncajeDelMarcador {

    /**
     * Encoge un tamaño natural para que quepa entero en la caja, sin deformarlo,
     * y lo centra. Sin tamaño natural, un encaje vacío.
     */
    fun en(anchoNatural: Int, altoNatural: Int, anchoCaja: Int, altoCaja: Int): Encaje {
        val cajaAncho = anchoCaja.coerceAtLeast(1)
        val cajaAlto = altoCaja.coerceAtLeast(1)
        if (anchoNatural <= 0 || altoNatural <= 0) return Encaje(0, 0, 0, 0)
        val escala = minOf(cajaAncho.toFloat() / anchoNatural, cajaAlto.toFloat() / altoNatural)
        val ancho = (anchoNatural * escala).roundToInt().coerceIn(1, cajaAncho)
        val alto = (altoNatural * escala).roundToInt().coerceIn(1, cajaAlto)
        return Encaje(ancho, alto, (cajaAncho - ancho) / 2, (cajaAlto - alto) / 2)
    }

    /**
     * El rótulo en píxeles del cuadro: su letra, su punto de anclaje y el
     * rectángulo que ocupa.
     */
    fun caja(
        estilo: EstiloMarcador,
        lugar: LugarEnElCuadro,
        anchoDelCuadro: Float,
        altoDelCuadro: Float,
        contenido: ContenidoDelMarcador,
        beisbol: Boolean = false,
    ): CajaDelMarcador {
        val w = anchoDelCuadro.coerceAtLeast(1f)
        val h = altoDelCuadro.coerceAtLeast(1f)
        val tEm = totalEnEm(estilo, contenido)
        // La letra que pide el lugar, topada para que el marcador entero no pase
        // de [FRACCION_MAXIMA] del ancho del cuadro.
        val letra = minOf(
            lugar.ancho.coerceIn(0f, 1f) * w * factorDeLaLetra(estilo),
            FRACCION_MAXIMA * w / tEm,
        )
        return CajaDelMarcador(
            letra,
            w * lugar.x.coerceIn(0f, 1f),
            h * lugar.y.coerceIn(0f, 1f),
            letra * tEm,
            letra * altoEnEm(estilo, beisbol),
        )
    }

    /**
     * El ancho de UN lado del marcador, en em: su NOMBRE escala con su largo, su
     * ESCUDO suma un bloque fijo de [EM_ESCUDO] em solo si lo trae, y siempre
     * queda el relleno del nombre.
     */
    fun ladoEnEm(largoDelNombre: Int, conEscudo: Boolean): Float =
        (if (largoDelNombre > 0) EM_POR_LETRA * largoDelNombre else 0f) +
            (if (conEscudo) EM_ESCUDO else 0f) +
            EM_RELLENO_DEL_NOMBRE

    /**
     * El ancho del BLOQUE DEL LADO, en em — los datos más su relleno interno;
     * sin datos, nada.
     *   - La Barra pone los datos en fila, con su aire entre uno y otro.
     *   - El Compacto los apila: manda el más ancho.
     *   - La Esquina no tiene bloque.
     */
    fun bloqueDelLadoEnEm(
        estilo: EstiloMarcador,
        datos: List<Float>,
    ): Float {
        if (datos.isEmpty()) return 0f
        return when (estilo) {
            EstiloMarcador.BARRA -> (datos.sum() + (datos.size - 1) * EM_AIRE_DEL_BLOQUE) *
                LETRA_DEL_BLOQUE + EM_RELLENO_DEL_BLOQUE
            EstiloMarcador.COMPACTO -> datos.max() * LETRA_DEL_BLOQUE_COMPACTO +
                EM_RELLENO_DEL_BLOQUE
            EstiloMarcador.ESQUINA -> 0f
        }
    }

    /**
     * Todo el ancho del marcador, en em:
     *   - Barra: franja + lado1 + lado2 + resultado + franja + bloque, uno tras otro.
     *   - Compacto: el lado más ancho manda, más su franja, el resultado y el bloque.
     *   - Esquina: como la Barra, sin bloque.
     */
    fun totalEnEm(
        estilo: EstiloMarcador,
        contenido: ContenidoDelMarcador,
    ): Float {
        val lado1 = ladoEnEm(contenido.nombrePrimero, contenido.escudoPrimero)
        val lado2 = ladoEnEm(contenido.nombreSegundo, contenido.escudoSegundo)
        val dato = bloqueDelLadoEnEm(estilo, contenido.datosDelLado)
        return when (estilo) {
            EstiloMarcador.BARRA -> 2f * EM_FRANJA + lado1 + lado2 + EM_RESULTADO + dato
            EstiloMarcador.COMPACTO -> maxOf(lado1, lado2) + EM_FRANJA_COMPACTA + EM_RESULTADO_COMPACTO + dato
            EstiloMarcador.ESQUINA -> 2f * EM_FRANJA + lado1 + lado2 + EM_RESULTADO
        }
    }

    /** El ALTO del marcador, en em. */
    fun altoEnEm(
        estilo: EstiloMarcador,
        beisbol: Boolean = false,
    ): Float =
        when (estilo) {
            EstiloMarcador.BARRA -> ALTO_BARRA
            EstiloMarcador.COMPACTO -> 2f * ALTO_COMPACTO // dos renglones apilados
            EstiloMarcador.ESQUINA -> ALTO_ESQUINA + ALTO_TIEMPO_ESQUINA // marcador y tiempo
        }

    /** Qué fracción del ancho del lugar se vuelve letra, según el estilo. */
    private fun factorDeLaLetra(estilo: EstiloMarcador): Float =
        when (estilo) {
            EstiloMarcador.BARRA -> FACTOR_BARRA
            EstiloMarcador.COMPACTO -> FACTOR_COMPACTO
            EstiloMarcador.ESQUINA -> FACTOR_ESQUINA
        }

    /** La fracción máxima del ancho del cuadro que puede ocupar el marcador. */
    const val FRACCION_MAXIMA = 0.96f

    // ——— Altos, en em ———
    private const val ALTO_BARRA = 2.0f
    private const val ALTO_COMPACTO = 1.55f
    private const val ALTO_ESQUINA = 1.6f
    private const val ALTO_TIEMPO_ESQUINA = 1.15f

    // ——— Anchos, en em ———
    /** La franja a cada lado de la Barra y de la Esquina. */
    private const val EM_FRANJA = .33f
    private const val EM_AIRE_DEL_BLOQUE = .45f
    private const val EM_FRANJA_COMPACTA = .30f
    private const val EM_POR_LETRA = 0.52f
    private const val EM_ESCUDO = 1.4f
    private const val EM_RELLENO_DEL_NOMBRE = 1.1f

    /** El hueco del resultado. */
    private const val EM_RESULTADO = 2.6f
    private const val EM_RESULTADO_COMPACTO = 1.3f

    /** El relleno interno del bloque del lado. */
    private const val EM_RELLENO_DEL_BLOQUE = 1.2f

    /** La letra de los datos del bloque, relativa a la del nombre. */
    private const val LETRA_DEL_BLOQUE = 0.87f
    private const val LETRA_DEL_BLOQUE_COMPACTO = 0.80f

    // ——— Letra por ancho del lugar ———
    private const val FACTOR_BARRA = 0.075f
    private const val FACTOR_COMPACTO = 0.13f
    private const val FACTOR_ESQUINA = 0.1f
}
