package com.briretix.tallycast.core

/**
 * Un paso del gesto sobre el lienzo: el [nuevoLugar] que se guarda, el [resultado] del imán y
 * las [medidas] de los huecos alrededor.
 */
data class PasoDelGesto(
    val nuevoLugar: LugarEnElCuadro,
    val resultado: ResultadoDelSnap,
    val medidas: List<MedidaDelArrastre>,
) {
    /** La x del centro de la caja pegada: por ahí pasan las cotas de los huecos en y. */
    val centroXDeLasCotas: Float get() = resultado.lugar.x + resultado.lugar.ancho / 2f

    /** La y del centro de la caja pegada: por ahí pasan las cotas de los huecos en x. */
    val centroYDeLasCotas: Float get() = resultado.lugar.y + resultado.lugar.alto / 2f
}
