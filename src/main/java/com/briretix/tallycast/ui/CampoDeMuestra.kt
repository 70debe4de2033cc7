/*
 * Draws a placeholder pitch on a Compose Canvas, scaled to whatever size it is given.
 */
package com.briretix.tallycast.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Un campo de juego de muestra, en lugar de la cámara, debajo de las escenas con cámara en las
 * vistas previas: el pasto en franjas, la línea de medio campo y el círculo central.
 */
@Composable
fun CampoDeMuestra(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        drawRect(ColoresDeLaEscena.CAMPO)
        // The width splits into 8 equal bands, and the loop paints bands 1, 3, 5 and 7 over the
        // base colour, giving alternating stripes.
        val franja = size.width / 8f
        for (i in 1 until 8 step 2) drawRect(ColoresDeLaEscena.CAMPO_FRANJA, Offset(i * franja, 0f), Size(franja, size.height))
        // Line width and circle radius follow the shorter side: on 1000×500 the line is 5 px and
        // the radius 90 px.
        val trazo = size.minDimension * 0.01f
        drawLine(ColoresDeLaEscena.CAMPO_LINEA, Offset(center.x, 0f), Offset(center.x, size.height), trazo)
        drawCircle(ColoresDeLaEscena.CAMPO_LINEA, size.minDimension * 0.18f, center, style = Stroke(trazo))
    }
}
