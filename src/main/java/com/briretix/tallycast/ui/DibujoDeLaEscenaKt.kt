package com.briretix.tallycast.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * Las imágenes de los medios por nombre, decodificadas a 720×720. Las que no se
 * pueden leer se saltan.
 */
private suspend fun cargarMedios(
    nombres: List<String>,
    medios: MediosDelCarrusel,
): Map<String, ImageBitmap> = nombres
    .mapNotNull { nombre ->
        medios.decodificar(nombre, 720, 720)?.let { nombre to it.asImageBitmap() }
    }
    .toMap()
