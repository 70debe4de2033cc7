/*
 * Builds the snap guides for a box from the other boxes on the canvas, and finds the guides that
 * appeared between two steps.
 */
package com.briretix.tallycast.core

/** Las guías contra las que se pega una caja: las verticales (en x) y las horizontales (en y). */
data class GuiasDelSnap(
    val verticales: List<GuiaDelSnap>,
    val horizontales: List<GuiaDelSnap>,
) {
    companion object {
        /** Las guías de [otros]: sus bordes y sus centros, más el centro del cuadro. */
        fun con(otros: List<LugarEnElCuadro>): GuiasDelSnap {
            // The frame centre at 0.5 is always present, even with no other boxes.
            val verticales = mutableListOf(GuiaDelSnap(EjeDeLaGuia.VERTICAL, 0.5f, TipoDeGuia.CENTRO))
            val horizontales = mutableListOf(GuiaDelSnap(EjeDeLaGuia.HORIZONTAL, 0.5f, TipoDeGuia.CENTRO))
            for (caja in otros) {
                // Each box adds its left edge, centre and right edge as vertical guides, and its
                // top, middle and bottom as horizontal ones.
                verticales += GuiaDelSnap(EjeDeLaGuia.VERTICAL, caja.x, TipoDeGuia.BORDE)
                verticales += GuiaDelSnap(EjeDeLaGuia.VERTICAL, caja.x + caja.ancho / 2f, TipoDeGuia.CENTRO)
                verticales += GuiaDelSnap(EjeDeLaGuia.VERTICAL, caja.x + caja.ancho, TipoDeGuia.BORDE)
                horizontales += GuiaDelSnap(EjeDeLaGuia.HORIZONTAL, caja.y, TipoDeGuia.BORDE)
                horizontales += GuiaDelSnap(EjeDeLaGuia.HORIZONTAL, caja.y + caja.alto / 2f, TipoDeGuia.CENTRO)
                horizontales += GuiaDelSnap(EjeDeLaGuia.HORIZONTAL, caja.y + caja.alto, TipoDeGuia.BORDE)
            }
            // distinct merges equal guides: two boxes with left edge 0.1 give one BORDE at 0.1,
            // while a BORDE and a CENTRO at the same position both stay.
            return GuiasDelSnap(verticales.distinct(), horizontales.distinct())
        }

        /** Las guías de [actuales] que no estaban en [anterior]: las que acaban de aparecer. */
        fun nuevas(anterior: List<GuiaDelSnap>, actuales: List<GuiaDelSnap>): List<GuiaDelSnap> =
            actuales.filter { it !in anterior }
    }
}
