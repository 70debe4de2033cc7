/*
 * Fixed dp heights, widths and paddings for the studio screen, in a stateless object that, unlike
 * the internal objects beside it, is readable outside the package.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.ui.unit.dp

object MedidasDelEstudio {
    val MARGEN = 8.dp

    val MARGEN_VERTICAL = 10.dp

    val ANCHO_DEL_PANEL = 188.dp
    val ANCHO_DEL_ESTADO_VERTICAL = 184.dp
    val ALTO_DEL_ESTADO = 80.dp
    val RELLENO_LATERAL = 14.dp
    val RELLENO_LATERAL_CHICO = 10.dp
    val RELLENO_VERTICAL = 12.dp
    val ALTO_DE_ACCION = 44.dp
    val ALTO_DEL_TIEMPO = 48.dp
    val ALTO_DE_LA_ESCENA = 48.dp
    val ALTO_DEL_BOTON_PRINCIPAL = 50.dp

    val ABAJO_DE_LA_REPETICION = 150.dp

    val ANCHO_DEL_MICRO = 56.dp
    val ALTO_DEL_MICRO = 48.dp

    val ALTO_DE_LA_CABECERA = 36.dp
    val ALTO_DE_LA_OPCION = 42.dp

    val ALTO_DE_LA_FILA_DEL_BEISBOL = 36.dp
    val ALTO_DE_LA_TECLA = 36.dp
    /**
     * 8 dp taller than ALTO_DE_LA_TECLA.
     */
    val ALTO_DE_LA_TECLA_VERTICAL = 44.dp

    /**
     * Equal to FRANJA_ACOSTADA of the replay sheet.
     */
    val FRANJA_DE_AVISO = 212.dp
    val ARRIBA_DEL_AVISO_VERTICAL = 104.dp

    val ALTO_DEL_TIRADOR_DE_LA_HOJA = 4.dp
    /**
     * With the 4 dp height this gives a 9:1 width-to-height handle.
     */
    val ANCHO_DEL_TIRADOR_DE_LA_HOJA = 36.dp
}
