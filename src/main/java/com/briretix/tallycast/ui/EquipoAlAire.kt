package com.briretix.tallycast.ui

import android.graphics.Bitmap

/**
 * Un equipo tal y como sale al aire.
 *
 *  - [colorPrincipal]: `null` cuando el equipo no tiene color;
 *  - [logo]: `null` cuando el equipo no tiene escudo.
 */
data class EquipoAlAire(
    val colorPrincipal: Int? = null,
    val logo: Bitmap? = null,
    val nombreCorto: String = ""
)
