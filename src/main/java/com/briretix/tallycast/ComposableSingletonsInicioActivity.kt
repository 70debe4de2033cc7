package com.briretix.tallycast

import androidx.compose.runtime.Composable

/** Contenido composable vacío. */
internal val contenidoVacio: @Composable () -> Unit = {}
