package com.briretix.tallycast.core

import kotlin.math.abs

/**
 * El marco real de un elemento en la geometria normalizada al cuadro (fracciones 0..1), no en
 * pixeles. Tocar, mover, redimensionar y guardar usan el mismo calculo.
 */
object MarcoDelElemento {

    /**
     * La caja donde se DIBUJA la imagen, en fracciones del cuadro: la mayor caja con la proporcion
     * `natural` que cabe centrada dentro de `lugar`. Sin proporcion valida o con una caja
     * degenerada devuelve `lugar` tal cual.
     */
    fun dibujado(
        lugar: LugarEnElCuadro,
        natural: Float?,
        proporcionDelCuadro: Float,
    ): LugarEnElCuadro {
        // A null ratio means there is no known proportion, so the box is drawn exactly as stored.
        val cociente = natural ?: return lugar
        if (cociente <= 0f || proporcionDelCuadro <= 0f) return lugar
        if (lugar.ancho <= 0f || lugar.alto <= 0f) return lugar
        // La caja con el ancho escalado por la proporcion del cuadro, para comparar cocientes
        // en el mismo espacio; la imagen se achica por el eje que la limite.
        val cajaAnchoPx = lugar.ancho * proporcionDelCuadro
        val cajaAltoPx = lugar.alto
        // If the box is wider than the image, height limits the image; otherwise width does.
        // Example: a 0.5×0.5 box in a 16:9 frame is 0.889×0.5 here. A square image gets 0.5, which
        // is 0.281 of the frame width, leaving 0.109 on each side.
        val anchoPx = if (cajaAnchoPx / cajaAltoPx > cociente) cajaAltoPx * cociente else cajaAnchoPx
        val altoPx = anchoPx / cociente
        val sinAireAnchura = anchoPx / proporcionDelCuadro
        return LugarEnElCuadro(
            x = lugar.x + (lugar.ancho - sinAireAnchura) / 2f,
            y = lugar.y + (lugar.alto - altoPx) / 2f,
            ancho = sinAireAnchura,
            // El alto se deriva del ancho encajado para conservar la proporcion.
            alto = altoPx,
        )
    }

    /** Cociente ancho/alto del marco DIBUJADO, en fracciones del cuadro (0 si no hay alto). */
    fun cocienteEnFracciones(
        lugar: LugarEnElCuadro,
        natural: Float?,
        proporcionDelCuadro: Float,
    ): Float {
        val caja = dibujado(lugar, natural, proporcionDelCuadro)
        return if (caja.alto <= 0f) 0f else caja.ancho / caja.alto
    }

    /** El marco sin aire; es el mismo que el dibujado. */
    fun sinAire(
        lugar: LugarEnElCuadro,
        natural: Float?,
        proporcionDelCuadro: Float,
    ): LugarEnElCuadro = dibujado(lugar, natural, proporcionDelCuadro)

    /**
     * Estira el marco desde una esquina manteniendo fija la opuesta. El ancho pedido sale del eje
     * en que mas se haya movido el gesto y se topa por lo MAS RESTRICTIVO de ambos ejes, de modo
     * que el alto siempre es `ancho / cociente`.
     */
    fun estirar(
        desde: LugarEnElCuadro,
        esquina: EsquinaDelRecuadro,
        dx: Float,
        dy: Float,
        cociente: Float,
    ): LugarEnElCuadro {
        if (cociente <= 0f) return desde
        val esquinaFijaX = if (esquina.mueveLaIzquierda) desde.x + desde.ancho else desde.x
        val esquinaFijaY = if (esquina.mueveLaArriba) desde.y + desde.alto else desde.y
        val holguraX = if (esquina.mueveLaIzquierda) esquinaFijaX else 1f - esquinaFijaX
        val holguraY = if (esquina.mueveLaArriba) esquinaFijaY else 1f - esquinaFijaY
        // This is the room from the fixed corner to the frame edge on each axis. The vertical room
        // times the ratio gives the width it allows.
        val anchoMax = minOf(holguraX, holguraY * cociente).coerceAtLeast(0f)

        val anchoAire = anchoSolicitado(desde, esquina, dx, dy, cociente)
        // The 0.08 minimum drops to anchoMax when less room remains, because coerceIn throws when
        // its minimum exceeds its maximum.
        val minimo = minOf(0.08f, anchoMax)
        val ancho = anchoAire.coerceIn(minimo, anchoMax)
        val alto = ancho / cociente
        return LugarEnElCuadro(
            x = if (esquina.mueveLaIzquierda) esquinaFijaX - ancho else esquinaFijaX,
            y = if (esquina.mueveLaArriba) esquinaFijaY - alto else esquinaFijaY,
            ancho = ancho,
            alto = alto,
        ).acotado()
    }

    fun anchoSolicitado(
        desde: LugarEnElCuadro,
        esquina: EsquinaDelRecuadro,
        dx: Float,
        dy: Float,
        cociente: Float,
    ): Float {
        val porAncho = desde.ancho + if (esquina.mueveLaIzquierda) -dx else dx
        if (cociente <= 0f) return porAncho
        val porAlto = (desde.alto + if (esquina.mueveLaArriba) -dy else dy) * cociente
        // Takes whichever proposal changes the width more; a tie goes to the horizontal move.
        return if (abs(porAncho - desde.ancho) >= abs(porAlto - desde.ancho)) porAncho else porAlto
    }

    /** Desplaza el marco sin cambiar su tamaño y lo acota al cuadro. */
    fun mover(desde: LugarEnElCuadro, dx: Float, dy: Float) =
        desde.copy(x = desde.x + dx, y = desde.y + dy).acotado()

    /**
     * Escala el marco dibujado manteniendo su x y su centro vertical, y lo acota al cuadro.
     *
     * @param escala factor relativo nuevo/anterior. El valor neutro es 1.
     */
    fun guardadoDesdeElDibujo(dibujado: LugarEnElCuadro, escala: Float): LugarEnElCuadro {
        // Zero, negative, NaN or infinite factors leave the frame unchanged.
        if (escala <= 0f || !escala.isFinite()) return dibujado
        val ancho = dibujado.ancho * escala
        val alto = dibujado.alto * escala
        // x stays put, so growth extends to the right, while y moves by half the height change.
        // Example: alto 0.2 at scale 1.5 becomes 0.3, and y rises by 0.05.
        return LugarEnElCuadro(
            x = dibujado.x,
            y = dibujado.y - (alto - dibujado.alto) / 2f,
            ancho = ancho,
            alto = alto,
        ).acotado()
    }

    /** Factor de escala entre el marco guardado y el dibujado; 1 si no se puede calcular. */
    fun escalaDelDibujo(guardado: LugarEnElCuadro, dibujado: LugarEnElCuadro): Float {
        if (dibujado.ancho <= 0f || guardado.ancho <= 0f) return 1f
        val escala = guardado.ancho / dibujado.ancho
        return if (escala.isFinite() && escala > 0f) escala else 1f
    }
}
