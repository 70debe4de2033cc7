/*
 * Draws a field with hue across and brightness down, and turns taps and drags into full-saturation
 * colours for alCambiar. The cursor is drawn where the current color lies in that field.
 */
package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.briretix.tallycast.R
import android.graphics.Color as ColorAndroid

/**
 * Selector de matiz y brillo: a lo ancho el matiz (0 a 360°), a lo alto el brillo (lleno arriba,
 * negro abajo), con la saturación llena. Tocar o arrastrar da el color de ese punto.
 */
@Composable
internal fun SelectorHsv(color: Int, alCambiar: (Int) -> Unit, modificador: Modifier = Modifier) {
    val descripcion = stringResource(R.string.equipos_matiz_y_brillo)
    // The pointer block starts once, keyed on Unit, so it reads the latest alCambiar through this
    // state.
    val cambiar by rememberUpdatedState(alCambiar)
    // Recomputed only when color changes; hsv[0] is hue and hsv[2] brightness, used to place the
    // cursor.
    val hsv = remember(color) { FloatArray(3).also { ColorAndroid.colorToHSV(color, it) } }
    // Los siete topes del arco de matices, de rojo a rojo.
    val matices = remember {
        (0..6).map { Color(ColorAndroid.HSVToColor(floatArrayOf(it * 60f % 360f, 1f, 1f))) }
    }
    Canvas(
        modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeLaMuestraHsv)
            .clip(MaterialTheme.shapes.small)
            .semantics { contentDescription = descripcion }
            .pointerInput(Unit) {
                fun elegir(punto: Offset) {
                    // x maps to hue, and the right edge's 360 wraps to 0, so both edges give red.
                    // For example, on a 400 px width, x = 100 gives 90°.
                    val matiz = (punto.x / size.width).coerceIn(0f, 1f) * 360f % 360f
                    // y is inverted, so the top gives brightness 1 and the bottom 0; points
                    // outside the canvas are clamped to its edges.
                    val brillo = 1f - (punto.y / size.height).coerceIn(0f, 1f)
                    cambiar(ColorAndroid.HSVToColor(floatArrayOf(matiz, 1f, brillo)))
                }
                // Each gesture picks a colour on first touch, then again on every drag move.
                awaitEachGesture {
                    val abajo = awaitFirstDown()
                    elegir(abajo.position)
                    drag(abajo.id) { cambio ->
                        cambio.consume()
                        // Consuming each move keeps parent scrolling from taking the drag.
                        elegir(cambio.position)
                    }
                }
            },
    ) {
        drawRect(Brush.horizontalGradient(matices))
        // The transparent-to-black overlay darkens toward the bottom, matching the brightness
        // elegir reads at each height.
        drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
        // The inverse of elegir; saturation is ignored, so a colour is placed by its hue and
        // brightness alone.
        val centro = Offset(hsv[0] / 360f * size.width, (1f - hsv[2]) * size.height)
        val radio = MedidasDeEquipos.anchoDelCursor.toPx() / 2f
        drawCircle(Color(color), radio, centro)
        // A white ring around the filled circle outlines the cursor.
        drawCircle(Color.White, radio, centro, style = Stroke(MedidasDeEquipos.aroDeLaMuestra.toPx()))
    }
}
