/*
 * Resizes a box from a corner, then puts any centre or fixed edge that was aligned back on its
 * guide. estirar expects the alignments that alineacionesDe found on the box before the drag. It
 * returns the new place and the alignments that still hold. The stretch itself comes from
 * MarcoDelElemento when a ratio is given and from EdicionDelRecuadro otherwise.
 */
package com.briretix.tallycast.core

import kotlin.math.abs

/**
 * Redimensionar por una esquina sin perder las alineaciones que la caja ya tenía: el punto
 * alineado (el centro o el borde que no se arrastra) se queda sobre su guía mientras la caja
 * crece o se achica. El resultado es el [lugar] y las [alineaciones] que se sostuvieron.
 */
data class ResizeAlineado(
    val lugar: LugarEnElCuadro,
    val alineaciones: List<AlineacionDelEje>,
) {
    companion object {

        /** Dos posiciones a menos de esto están alineadas. */
        private const val CASI = 1e-4f

        /** Los puntos de [caja] que caen sobre alguna de las [guias], eje por eje. */
        fun alineacionesDe(caja: LugarEnElCuadro, guias: GuiasDelSnap): List<AlineacionDelEje> =
            alineadas(caja.x, caja.ancho, guias.verticales) + alineadas(caja.y, caja.alto, guias.horizontales)

        /**
         * Estira [caja] desde la esquina de [agarre] por ([dx], [dy]) con el [cociente] ancho/alto
         * (sin cociente, libre), y vuelve a poner sobre su guía cada punto alineado que no sea el
         * borde arrastrado.
         */
        fun estirar(
            caja: LugarEnElCuadro,
            agarre: Agarre,
            guias: GuiasDelSnap,
            alineadas: List<AlineacionDelEje>,
            dx: Float,
            dy: Float,
            cociente: Float,
        ): ResizeAlineado {
            // Side grabs and CENTRO map to no corner, so the box comes back unchanged with no
            // alignments.
            val esquina = esquinaDe(agarre) ?: return ResizeAlineado(caja, emptyList())
            // A positive cociente keeps the width-to-height ratio; zero or a negative value gives
            // a free resize.
            var lugar = if (cociente > 0f) MarcoDelElemento.estirar(caja, esquina, dx, dy, cociente)
            else EdicionDelRecuadro.redimensionar(caja, esquina, dx, dy)
            // The dragged edge leaves its guide on purpose, so only the centre and the fixed edge hold.
            val arrastradoEnX = if (esquina.mueveLaIzquierda) PuntoAlineado.INICIO else PuntoAlineado.FIN
            val arrastradoEnY = if (esquina.mueveLaArriba) PuntoAlineado.INICIO else PuntoAlineado.FIN
            // An alignment is kept only if its point is not the dragged one on its axis; e.g. the
            // lower-right corner drops FIN on both axes and keeps INICIO and CENTRO.
            val sostenidas = alineadas.filter {
                it.punto != if (it.eje == EjeDeLaGuia.VERTICAL) arrastradoEnX else arrastradoEnY
            }
            // Only the first kept alignment on each axis moves the box; the others are just
            // checked again at the end.
            sostenidas.firstOrNull { it.eje == EjeDeLaGuia.VERTICAL }?.let {
                lugar = lugar.copy(x = inicioPara(it, lugar.ancho))
            }
            sostenidas.firstOrNull { it.eje == EjeDeLaGuia.HORIZONTAL }?.let {
                lugar = lugar.copy(y = inicioPara(it, lugar.alto))
            }
            // Clamping runs after the re-anchoring, so a box pushed against the frame edge can end
            // off its guide; the final check reports only what still lines up.
            lugar = lugar.acotado()
            val ejes = sostenidas.map { it.eje }.toSet()
            // Alignments are measured again on the final box and limited to axes that had one
            // kept, so an axis with none reports none.
            return ResizeAlineado(lugar, alineacionesDe(lugar, guias).filter { it.eje in ejes })
        }

        /** Dónde empieza un tramo de [largo] para que su punto alineado caiga sobre la guía. */
        private fun inicioPara(alineacion: AlineacionDelEje, largo: Float): Float = when (alineacion.punto) {
            PuntoAlineado.INICIO -> alineacion.posicion
            // E.g. a CENTRO alignment at 0.5 with length 0.2 starts the span at 0.4.
            PuntoAlineado.CENTRO -> alineacion.posicion - largo / 2f
            PuntoAlineado.FIN -> alineacion.posicion - largo
        }

        private fun alineadas(inicio: Float, largo: Float, guias: List<GuiaDelSnap>): List<AlineacionDelEje> {
            val puntos = listOf(
                PuntoAlineado.INICIO to inicio,
                PuntoAlineado.CENTRO to inicio + largo / 2f,
                PuntoAlineado.FIN to inicio + largo,
            )
            // Each point is checked against every guide within CASI, so one point can give several
            // alignments.
            return puntos.flatMap { (punto, valor) ->
                guias.filter { abs(it.posicion - valor) <= CASI }
                    .map { AlineacionDelEje(it.eje, punto, it.posicion, it.tipo) }
            }
        }

        private fun esquinaDe(agarre: Agarre): EsquinaDelRecuadro? = when (agarre) {
            Agarre.ESQUINA_SUPERIOR_IZQUIERDA -> EsquinaDelRecuadro.SUPERIOR_IZQUIERDA
            Agarre.ESQUINA_SUPERIOR_DERECHA -> EsquinaDelRecuadro.SUPERIOR_DERECHA
            Agarre.ESQUINA_INFERIOR_IZQUIERDA -> EsquinaDelRecuadro.INFERIOR_IZQUIERDA
            Agarre.ESQUINA_INFERIOR_DERECHA -> EsquinaDelRecuadro.INFERIOR_DERECHA
            else -> null
        }
    }
}
