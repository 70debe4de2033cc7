/*
 * Draws the snapping feedback shown during a drag on a full-size canvas. Every position is stored
 * as a fraction of the canvas and scaled to pixels only here. Guides the box has snapped to are
 * drawn solid, and guides it is approaching are dashed; both go through the private guia helper,
 * which spans the whole canvas. Each measure is drawn as a dimension line through the box's
 * centre. Its percentage label is measured with the given TextMeasurer and centred just above the
 * midpoint of that line.
 */
package com.briretix.tallycast.ui.escenas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.core.EjeDeLaGuia
import com.briretix.tallycast.core.GuiaDelSnap
import com.briretix.tallycast.core.MedidaDelArrastre
import com.briretix.tallycast.core.ResultadoDelSnap
import com.briretix.tallycast.ui.theme.LsSize
import com.briretix.tallycast.ui.theme.Trazo

/**
 * Las guías del imán mientras dura el gesto, sobre el lienzo de [anchoPx] × [altoPx]: las guías
 * sobre las que quedó la caja, enteras; a las que se está acercando, punteadas; y cada medida
 * como una cota con su porcentaje, por el centro de la caja ([centroXDeLasCotas] para los huecos
 * en y, [centroYDeLasCotas] para los huecos en x).
 */
@Composable
internal fun CapaDeLasGuias(
    resultado: ResultadoDelSnap,
    medidas: List<MedidaDelArrastre>,
    centroXDeLasCotas: Float,
    centroYDeLasCotas: Float,
    color: Color,
    medidor: TextMeasurer,
    anchoPx: Float,
    altoPx: Float,
) {
    Canvas(Modifier.fillMaxSize()) {
        val grosor = Trazo.fino.toPx()
        // The dash pattern alternates one dash and one gap, using theme lengths converted to
        // pixels for the current density.
        val punteado = PathEffect.dashPathEffect(floatArrayOf(LsSize.RayaDeLaGuia.toPx(), LsSize.HuecoDeLaGuia.toPx()))
        // A null path effect draws a plain solid line, which marks the guides that are already
        // reached.
        resultado.guias.forEach { guia(it, color, grosor, null, anchoPx, altoPx) }
        resultado.acercandose.forEach { guia(it, color, grosor, punteado, anchoPx, altoPx) }
        medidas.forEach { medida ->
            // A gap in x runs along the horizontal line through the box's centre, a gap in y along
            // the vertical one.
            val (inicio, fin) = if (medida.eje == EjeDeLaGuia.VERTICAL) {
                Offset(medida.desde * anchoPx, centroYDeLasCotas * altoPx) to Offset(medida.hasta * anchoPx, centroYDeLasCotas * altoPx)
            } else {
                Offset(centroXDeLasCotas * anchoPx, medida.desde * altoPx) to Offset(centroXDeLasCotas * anchoPx, medida.hasta * altoPx)
            }
            drawLine(color, inicio, fin, grosor)
            // The label is measured at 11 sp so its pixel size is known before it is placed.
            val texto = medidor.measure("${medida.porcentaje}%", TextStyle(color = color, fontSize = 11.sp))
            // Centred over the midpoint and lifted by its own height plus the stroke. For a line
            // from x 200 to 400 at y 500, a label 60 px wide and 30 px tall, and a 2 px stroke,
            // topLeft is (270, 468).
            drawText(
                texto,
                topLeft = Offset(
                    (inicio.x + fin.x) / 2f - texto.size.width / 2f,
                    (inicio.y + fin.y) / 2f - texto.size.height - grosor,
                ),
            )
        }
    }
}

/** Una guía de lado a lado del lienzo, vertical en su x o horizontal en su y. */
private fun DrawScope.guia(
    guia: GuiaDelSnap,
    color: Color,
    grosor: Float,
    efecto: PathEffect?,
    anchoPx: Float,
    altoPx: Float,
) {
    // A vertical guide reads posicion as a fraction of the width, and a horizontal guide reads it
    // as a fraction of the height.
    if (guia.eje == EjeDeLaGuia.VERTICAL) {
        val x = guia.posicion * anchoPx
        drawLine(color, Offset(x, 0f), Offset(x, altoPx), grosor, pathEffect = efecto)
    } else {
        val y = guia.posicion * altoPx
        drawLine(color, Offset(0f, y), Offset(anchoPx, y), grosor, pathEffect = efecto)
    }
}
