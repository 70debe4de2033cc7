/*
 * Turns drag gestures, given in frame fractions, into new boxes: mover shifts the whole box,
 * redimensionar moves one corner and estirarLado moves one edge. Each resize clamps the moved edge
 * between the frame border and MINIMO from the fixed opposite edge, then returns the result
 * through acotado.
 */
package com.briretix.tallycast.core

/**
 * Matemática de los gestos sobre el recuadro: recibe los deltas en fracciones
 * del cuadro y devuelve un rectángulo acotado.
 */
object EdicionDelRecuadro {

    fun mover(desde: LugarEnElCuadro, dx: Float, dy: Float): LugarEnElCuadro =
        desde.copy(x = desde.x + dx, y = desde.y + dy).acotado()

    fun redimensionar(
        desde: LugarEnElCuadro,
        esquina: EsquinaDelRecuadro,
        dx: Float,
        dy: Float,
    ): LugarEnElCuadro {
        val base = desde.acotado()
        // The right and bottom edges of the clamped box stay fixed when the corner moves the left
        // or top edge.
        val derechaFija = base.x + base.ancho
        val abajoFijo = base.y + base.alto
        // For example, with x 0.5, width 0.3 and right edge 0.8, dx -0.6 gives -0.1, which is
        // raised to 0, and dx +0.5 gives 1.0, which is capped at 0.72.
        val izquierda = if (esquina.mueveLaIzquierda) {
            (base.x + dx).coerceAtLeast(0f).coerceAtMost(derechaFija - MINIMO)
        } else {
            base.x
        }
        // When the corner moves the right edge instead, that edge stays between x + MINIMO and 1.
        val derecha = if (esquina.mueveLaIzquierda) {
            derechaFija
        } else {
            (derechaFija + dx).coerceAtLeast(base.x + MINIMO).coerceAtMost(1f)
        }
        val arriba = if (esquina.mueveLaArriba) {
            (base.y + dy).coerceAtLeast(0f).coerceAtMost(abajoFijo - MINIMO)
        } else {
            base.y
        }
        val abajo = if (esquina.mueveLaArriba) {
            abajoFijo
        } else {
            (abajoFijo + dy).coerceAtLeast(base.y + MINIMO).coerceAtMost(1f)
        }
        return LugarEnElCuadro(
            x = izquierda,
            y = arriba,
            ancho = derecha - izquierda,
            alto = abajo - arriba,
        ).acotado()
    }

    /**
     * Estira o achica la caja desde un solo lado; el resultado se acota al cuadro.
     */
    fun estirarLado(
        desde: LugarEnElCuadro,
        agarre: Agarre,
        dx: Float,
        dy: Float,
    ): LugarEnElCuadro {
        val base = desde.acotado()
        val derecha = base.x + base.ancho
        val abajo = base.y + base.alto
        var nuevo = base
        // Agarre values other than the four sides leave the box as base.
        when (agarre) {
            Agarre.LADO_DERECHO -> {
                val borde = (derecha + dx).coerceAtLeast(base.x + MINIMO).coerceAtMost(1f)
                nuevo = nuevo.copy(ancho = borde - base.x)
            }
            Agarre.LADO_IZQUIERDO -> {
                val borde = (base.x + dx).coerceAtLeast(0f).coerceAtMost(derecha - MINIMO)
                nuevo = nuevo.copy(x = borde, ancho = derecha - borde)
            }
            Agarre.LADO_INFERIOR -> {
                val borde = (abajo + dy).coerceAtLeast(base.y + MINIMO).coerceAtMost(1f)
                nuevo = nuevo.copy(alto = borde - base.y)
            }
            Agarre.LADO_SUPERIOR -> {
                val borde = (base.y + dy).coerceAtLeast(0f).coerceAtMost(abajo - MINIMO)
                nuevo = nuevo.copy(y = borde, alto = abajo - borde)
            }
            else -> Unit
        }
        return nuevo.acotado()
    }

    /**
     * This is the smallest width and height a gesture can leave, as a fraction of the frame.
     */
    private const val MINIMO = 0.08f
}
