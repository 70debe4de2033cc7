package com.briretix.tallycast.ui

import android.graphics.Bitmap

import com.briretix.tallycast.core.LugarEnElCuadro

/**
 * Un marcador ya generado: su **bitmap** y el **lugar** donde debe ponerse.
 *
 * @param bitmap el marcador rasterizado.
 * @param lugar la posición dentro del cuadro.
 */
data class MarcadorDibujado(
    val bitmap: Bitmap,
    val lugar: LugarEnElCuadro,
)
