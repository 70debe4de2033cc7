/*
 * Lists the colour swatches the team editor offers and finds a swatch by its exact ARGB value, so
 * a colour that differs only in alpha finds none.
 */
package com.briretix.tallycast.ui.biblioteca.equipos

import com.briretix.tallycast.R
import com.briretix.tallycast.data.PaletaDeEquipos

/**
 * Las muestras de color del editor de equipos: los colores de [PaletaDeEquipos], en su orden y
 * con su nombre, más el negro.
 */
internal object ColoresDeEquipo {

    /**
     * zip pairs palette colours with names in order and stops at the shorter list, so at most
     * seven palette swatches appear; black is always added last.
     */
    val muestras: List<MuestraDeColor> = PaletaDeEquipos.COLORES.zip(
        listOf(
            R.string.color_verde,
            R.string.color_azul,
            R.string.color_amarillo,
            R.string.color_rojo,
            R.string.color_azul_claro,
            R.string.color_naranja,
            R.string.color_vino,
        ),
        ::MuestraDeColor,
    ) + MuestraDeColor(PaletaDeEquipos.TEXTO_OSCURO, R.string.color_negro)

    /** La muestra de ese color exacto; null si es un color propio. */
    fun muestraDe(color: Int): MuestraDeColor? = muestras.firstOrNull { it.argb == color }

    /** El color que se propone a un equipo nuevo cuando ya hay [cantidad]: el mismo que le da la paleta. */
    fun colorInicial(cantidad: Int): Int = PaletaDeEquipos.colorPara(cantidad)
}
