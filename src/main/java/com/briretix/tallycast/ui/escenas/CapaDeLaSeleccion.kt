/*
 * Draws the selection frame on a full-size canvas from a place given as fractions of the canvas.
 * x, y, width and height are multiplied by the canvas size in pixels to get the four edges. A
 * thick stroked rectangle is drawn, and when handles are requested eight filled circles follow:
 * four at the corners and four at the side midpoints. The handle diameter comes from a theme size,
 * so the radius is half of it.
 */
package com.briretix.tallycast.ui.escenas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

import com.briretix.tallycast.core.LugarEnElCuadro
import com.briretix.tallycast.ui.theme.LsSize
import com.briretix.tallycast.ui.theme.Trazo

/**
 * El marco del elemento elegido sobre el lienzo de [anchoPx] × [altoPx]: el borde de su [lugar]
 * y, [conManijas], un círculo de color [color] en cada esquina y en el medio de cada lado.
 */
@Composable
internal fun CapaDeLaSeleccion(
    lugar: LugarEnElCuadro,
    color: Color,
    anchoPx: Float,
    altoPx: Float,
    conManijas: Boolean,
) {
    Canvas(Modifier.fillMaxSize()) {
        // Fractions become pixels: with lugar.x 0.25, ancho 0.5 and anchoPx 1000, the left edge is
        // at 250 px and the right edge at 750 px.
        val izq = lugar.x * anchoPx
        val arr = lugar.y * altoPx
        val der = izq + lugar.ancho * anchoPx
        val aba = arr + lugar.alto * altoPx
        drawRect(color, Offset(izq, arr), Size(der - izq, aba - arr), style = Stroke(Trazo.grueso.toPx()))
        if (conManijas) {
            val radio = LsSize.ManijaDelLienzo.toPx() / 2f
            val medioX = (izq + der) / 2f
            val medioY = (arr + aba) / 2f
            listOf(
                Offset(izq, arr), Offset(der, arr), Offset(izq, aba), Offset(der, aba),
                Offset(medioX, arr), Offset(medioX, aba), Offset(izq, medioY), Offset(der, medioY),
            ).forEach { centro ->
                drawCircle(color, radio, centro)
                // The thin black outline is drawn after the fill, so it sits on top of the
                // coloured circle.
                drawCircle(Color.Black, radio, centro, style = Stroke(Trazo.fino.toPx()))
            }
        }
    }
}
