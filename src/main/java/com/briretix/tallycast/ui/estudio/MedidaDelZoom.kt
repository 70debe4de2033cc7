package com.briretix.tallycast.ui.estudio

import androidx.compose.ui.unit.dp

import com.briretix.tallycast.ui.theme.Trazo

/** Medidas del panel del zoom, en un solo lugar. */
internal object MedidaDelZoom {
    val canal = 16.dp

    // Marcas del slider.
    val marcaArriba = 9.dp
    val altoDeLaMarca = 8.dp
    val anchoDeLaMarca = Trazo.grueso

    // Perilla del slider.
    val anchoDeLaPerilla = 4.dp
    val altoDeLaPerilla = 20.dp
    val perillaArriba = 3.dp
    /**
     * A 2 dp radius is half the 4 dp knob width, so its ends come out fully round.
     */
    val radioDeLaPerilla = 2.dp

    val aireAbajo = 9.dp
}
