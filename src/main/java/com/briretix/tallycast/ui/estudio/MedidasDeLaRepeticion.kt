/*
 * Fixed dp sizes and spacings for the replay sheet, held in a stateless object with no logic, so a
 * value changed here reaches every layout that reads it.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Medidas de la hoja de la repetición. The landscape preview is 16:9 (256 × 144); the portrait one
 * is near 9:16 (120 × 213.3, rounded to 213).
 */
internal object MedidasDeLaRepeticion {
    val PREVIA_ACOSTADA = DpSize(256.dp, 144.dp)
    val PREVIA_PARADA = DpSize(120.dp, 213.dp)
    val ARRIBA_DE_LA_PREVIA_ACOSTADA = 52.dp
    val MARGEN_DE_LA_PREVIA_PARADA = 10.dp
    val SEPARACION_CON_LA_HOJA = 12.dp
    /**
     * The 44 dp side around the 18 dp icon leaves 26 dp, or 13 dp on each side when split evenly.
     */
    val LADO_DEL_BOTON_DE_LA_PREVIA = 44.dp
    val ICONO_DEL_BOTON_DE_LA_PREVIA = 18.dp

    val ALTO_DE_LA_BARRA = 54.dp
    /**
     * 32 dp inside the 54 dp bar height leaves 22 dp.
     */
    val ALTO_DE_LA_SELECCION = 32.dp
    val ANCHO_DE_LA_MANIJA = 12.dp
    val ALTO_DE_LA_DURACION = 40.dp
    val ANCHO_DE_LA_MARCA = 52.dp
    val ALTO_DE_LA_MARCA = 48.dp
    val ALTO_DEL_TICK = 30.dp
    /**
     * Same 212 dp as FRANJA_DE_AVISO in MedidasDelEstudio.
     */
    val FRANJA_ACOSTADA = 212.dp
    val ABAJO_DE_LA_LINEA = 8.dp
    val ALTO_DE_LA_AGUJA_ABAJO = 20.dp
    val ARRIBA_DE_LA_AGUJA = 5.dp
    /**
     * Its 6 dp radius equals RADIO_DE_LA_LINEA.
     */
    val DIAMETRO_DEL_PUNTO_DE_LA_AGUJA = 12.dp
    val RADIO_DE_LA_LINEA = 6.dp
    val RADIO_DE_LA_BARRA = 3.dp
    val RELLENO_ACOSTADO_VERTICAL = 12.dp
    val RELLENO_PARADO_ARRIBA = 10.dp
    val RELLENO_PARADO_ABAJO = 12.dp
    val RELLENO_LATERAL = 16.dp
}
