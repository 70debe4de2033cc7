/*
 * Snaps a box being moved or resized to nearby guides, and reports the guides it landed on or is
 * nearing. pegar snaps x and y on their own through pegarEje, with movilEnX and movilEnY choosing
 * the point the grab moves. pegarConLaProporcion handles corner grabs with a fixed ratio: it
 * builds one candidate per axis and keeps the closer valid one. Both finish in resultado, which
 * measures every guide against the moving points.
 */
package com.briretix.tallycast.core

import kotlin.math.abs

/**
 * El imán del lienzo: pega la caja que se mueve o se estira contra las guías que tiene a menos
 * del umbral (en fracciones del ancho en x y del alto en y). Solo se pegan los puntos que el
 * agarre mueve: el cuerpo entero con CENTRO, el borde agarrado con una esquina o un lado.
 */
object SnapDeElementos {

    /** Dos posiciones a menos de esto son la misma. */
    private const val CASI = 1e-4f

    /** Hasta cuántos umbrales de distancia una guía cuenta como que se está acercando. */
    private const val ALCANCE_DEL_ACERCAMIENTO = 2f

    /** Pega cada eje por separado: el punto más cercano a una guía, si está dentro del umbral. */
    fun pegar(
        lugar: LugarEnElCuadro,
        guias: GuiasDelSnap,
        agarre: Agarre,
        umbralX: Float,
        umbralY: Float,
    ): ResultadoDelSnap {
        // Each axis has its own threshold because x is a fraction of the width and y of the
        // height; a side grab leaves the other axis untouched.
        val (x, ancho) = pegarEje(lugar.x, lugar.ancho, guias.verticales, movilEnX(agarre), umbralX)
        val (y, alto) = pegarEje(lugar.y, lugar.alto, guias.horizontales, movilEnY(agarre), umbralY)
        return resultado(LugarEnElCuadro(x, y, ancho, alto), guias, agarre, umbralX, umbralY)
    }

    /**
     * Pega la esquina agarrada sin deformar la caja: la esquina opuesta queda fija y el alto es
     * siempre `ancho / cociente`. Gana el eje cuya guía está más cerca, en umbrales; una guía que
     * sacaría la caja del cuadro no cuenta. Fuera de las esquinas, o sin cociente, es [pegar].
     */
    fun pegarConLaProporcion(
        lugar: LugarEnElCuadro,
        guias: GuiasDelSnap,
        agarre: Agarre,
        cociente: Float,
        umbralX: Float,
        umbralY: Float,
    ): ResultadoDelSnap {
        val enX = movilEnX(agarre)
        val enY = movilEnY(agarre)
        // Side grabs, the body grab and a ratio that is not positive fall back to snapping each
        // axis on its own.
        if (cociente <= 0f || enX == null || enY == null || enX == PuntoAlineado.CENTRO || enY == PuntoAlineado.CENTRO) {
            return pegar(lugar, guias, agarre, umbralX, umbralY)
        }
        // The pinned corner is opposite the grabbed one: grabbing the left edge (INICIO) pins the
        // right edge at x + ancho.
        val fijaX = if (enX == PuntoAlineado.INICIO) lugar.x + lugar.ancho else lugar.x
        val fijaY = if (enY == PuntoAlineado.INICIO) lugar.y + lugar.alto else lugar.y
        val bordeX = if (enX == PuntoAlineado.INICIO) lugar.x else lugar.x + lugar.ancho
        val bordeY = if (enY == PuntoAlineado.INICIO) lugar.y else lugar.y + lugar.alto

        // Rebuilds the box outward from the pinned corner; e.g. pinned x 0.8 with width 0.3
        // grabbed on the left gives x 0.5.
        fun caja(ancho: Float, alto: Float) = LugarEnElCuadro(
            if (enX == PuntoAlineado.INICIO) fijaX - ancho else fijaX,
            if (enY == PuntoAlineado.INICIO) fijaY - alto else fijaY,
            ancho,
            alto,
        )

        // Cada candidata: cuántos umbrales la separan de su guía y la caja que deja.
        val candidatas = buildList {
            // A vertical guide sets the width as its distance to the pinned x, and the height
            // follows as width divided by cociente.
            guias.verticales.map { it.posicion }.cercanaA(bordeX, umbralX)?.let { g ->
                val ancho = abs(g - fijaX)
                // The score is the distance in thresholds, e.g. 0.01 off with umbralX 0.02 scores
                // 0.5; CASI keeps a zero threshold from dividing by zero.
                add(abs(g - bordeX) / umbralX.coerceAtLeast(CASI) to caja(ancho, ancho / cociente))
            }
            guias.horizontales.map { it.posicion }.cercanaA(bordeY, umbralY)?.let { g ->
                val alto = abs(g - fijaY)
                add(abs(g - bordeY) / umbralY.coerceAtLeast(CASI) to caja(alto * cociente, alto))
            }
        }
        // Candidates that would collapse the box or push it outside the frame by more than CASI
        // are dropped; with none left, the box stays as given.
        val pegada = candidatas
            .filter { (_, c) -> c.ancho > 0f && c.alto > 0f && c.x >= -CASI && c.y >= -CASI && c.x + c.ancho <= 1f + CASI && c.y + c.alto <= 1f + CASI }
            .minByOrNull { it.first }?.second ?: lugar
        return resultado(pegada, guias, agarre, umbralX, umbralY)
    }

    /** Qué se mueve en x: el cuerpo (CENTRO), el borde izquierdo (INICIO), el derecho (FIN) o nada. */
    private fun movilEnX(agarre: Agarre): PuntoAlineado? = when (agarre) {
        Agarre.CENTRO -> PuntoAlineado.CENTRO
        Agarre.ESQUINA_SUPERIOR_IZQUIERDA, Agarre.ESQUINA_INFERIOR_IZQUIERDA, Agarre.LADO_IZQUIERDO -> PuntoAlineado.INICIO
        Agarre.ESQUINA_SUPERIOR_DERECHA, Agarre.ESQUINA_INFERIOR_DERECHA, Agarre.LADO_DERECHO -> PuntoAlineado.FIN
        Agarre.LADO_SUPERIOR, Agarre.LADO_INFERIOR -> null
    }

    /** Qué se mueve en y: el cuerpo, el borde de arriba (INICIO), el de abajo (FIN) o nada. */
    private fun movilEnY(agarre: Agarre): PuntoAlineado? = when (agarre) {
        Agarre.CENTRO -> PuntoAlineado.CENTRO
        Agarre.ESQUINA_SUPERIOR_IZQUIERDA, Agarre.ESQUINA_SUPERIOR_DERECHA, Agarre.LADO_SUPERIOR -> PuntoAlineado.INICIO
        Agarre.ESQUINA_INFERIOR_IZQUIERDA, Agarre.ESQUINA_INFERIOR_DERECHA, Agarre.LADO_INFERIOR -> PuntoAlineado.FIN
        Agarre.LADO_IZQUIERDO, Agarre.LADO_DERECHO -> null
    }

    /** El tramo ([inicio], [largo]) de un eje, pegado; un borde nunca cruza al opuesto. */
    private fun pegarEje(
        inicio: Float,
        largo: Float,
        guias: List<GuiaDelSnap>,
        movil: PuntoAlineado?,
        umbral: Float,
    ): Pair<Float, Float> {
        val posiciones = guias.map { it.posicion }
        val fin = inicio + largo
        return when (movil) {
            null -> inicio to largo
            // The body shifts by the smallest offset that puts its start, centre or end on a
            // guide, then is clamped inside 0..1; e.g. start 0.31 with a guide at 0.3 and
            // threshold 0.02 moves to 0.3.
            PuntoAlineado.CENTRO -> {
                // El punto de la caja (inicio, centro o fin) más cercano a alguna guía manda.
                val corrimiento = listOf(inicio, inicio + largo / 2f, fin)
                    .mapNotNull { p -> posiciones.cercanaA(p, umbral)?.minus(p) }
                    .minByOrNull { abs(it) } ?: 0f
                (inicio + corrimiento).coerceIn(0f, (1f - largo).coerceAtLeast(0f)) to largo
            }
            // Only guides before the far end count, so the edge never crosses it; the far end
            // stays put, e.g. start 0.32 and end 0.6 snapping to 0.3 give length 0.3.
            PuntoAlineado.INICIO ->
                posiciones.filter { it < fin }.cercanaA(inicio, umbral)?.let { g -> g to fin - g } ?: (inicio to largo)
            // Only guides past the start count, so the start stays fixed and the length stays
            // positive.
            PuntoAlineado.FIN ->
                posiciones.filter { it > inicio }.cercanaA(fin, umbral)?.let { g -> inicio to g - inicio } ?: (inicio to largo)
        }
    }

    /** La posición más cercana a [punto] si está a no más de [umbral]; si no, null. */
    private fun List<Float>.cercanaA(punto: Float, umbral: Float): Float? =
        minByOrNull { abs(it - punto) }?.takeIf { abs(it - punto) <= umbral }

    /** Las guías sobre las que quedaron los puntos que se mueven y las que se les acercan. */
    private fun resultado(
        lugar: LugarEnElCuadro,
        guias: GuiasDelSnap,
        agarre: Agarre,
        umbralX: Float,
        umbralY: Float,
    ): ResultadoDelSnap {
        // sobre collects guides a moving point touches within CASI; cerca collects guides within
        // twice the threshold that it does not touch.
        val sobre = mutableListOf<GuiaDelSnap>()
        val cerca = mutableListOf<GuiaDelSnap>()
        fun mirar(puntos: List<Float>, delEje: List<GuiaDelSnap>, umbral: Float) {
            for (guia in delEje) {
                // With no moving points on this axis there is no distance, so every guide on that
                // axis is skipped.
                val distancia = puntos.minOfOrNull { abs(it - guia.posicion) } ?: continue
                if (distancia <= CASI) sobre += guia
                else if (distancia <= umbral * ALCANCE_DEL_ACERCAMIENTO) cerca += guia
            }
        }
        mirar(puntosQueSeMueven(lugar.x, lugar.ancho, movilEnX(agarre)), guias.verticales, umbralX)
        mirar(puntosQueSeMueven(lugar.y, lugar.alto, movilEnY(agarre)), guias.horizontales, umbralY)
        return ResultadoDelSnap(lugar, sobre, cerca)
    }

    /** El cuerpo mueve sus tres puntos; un borde, a sí mismo y al centro. */
    private fun puntosQueSeMueven(inicio: Float, largo: Float, movil: PuntoAlineado?): List<Float> = when (movil) {
        null -> emptyList()
        PuntoAlineado.CENTRO -> listOf(inicio, inicio + largo / 2f, inicio + largo)
        // An edge grab reports its own edge and the centre, never the fixed edge, so a fixed edge
        // lying on a guide is not listed.
        PuntoAlineado.INICIO -> listOf(inicio, inicio + largo / 2f)
        PuntoAlineado.FIN -> listOf(inicio + largo / 2f, inicio + largo)
    }
}
