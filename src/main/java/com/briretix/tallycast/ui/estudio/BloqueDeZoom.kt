/*
 * Draws the zoom control: a Canvas bar with its rail, tick marks and knob, and below it a row of
 * lens buttons. xDelAumento places each magnification along the bar, and aumentoEn does the
 * reverse, turning a tap or drag x into a zoom. Every request leaves through alFijarZoom and
 * nothing is stored here, so the knob moves only when the caller passes back a new ZoomDelEquipo.
 * The pointer handlers start once and read the latest zoom and callback through remembered updated
 * state. Accessibility services set the value through the semantics progress action.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import com.briretix.tallycast.R
import com.briretix.tallycast.core.ZoomDelEquipo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import kotlin.math.abs
import kotlin.math.roundToInt

/** Cuánto tiene que acercarse el zoom actual a un aumento para darlo por elegido. */
private const val CERCA_DEL_AUMENTO = 0.05f

/**
 * El bloque del zoom: una barra que se arrastra, se toca o se pellizca para pedir un aumento dentro
 * del rango del equipo, con sus marcas, y debajo un botón por cada aumento de los lentes.
 */
@Composable
fun BloqueDeZoom(zoom: ZoomDelEquipo, alFijarZoom: (Float) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        BarraDelZoom(zoom, alFijarZoom)
        // The row of lens buttons is left out entirely when the equipment reports no
        // magnifications, so the bar then stands alone.
        if (zoom.aumentos.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button takes an equal share of the width through weight and asks for
                // exactly its magnification when tapped. It shows as chosen when the current zoom
                // is within 0.05 of it, so an actual zoom of 0.98 still marks the 1 button.
                zoom.aumentos.forEach { aumento ->
                    OpcionDelPanel(
                        texto = stringResource(R.string.zoom_marca_de_aumento, textoDelAumento(aumento)),
                        elegida = abs(zoom.actual - aumento) < CERCA_DEL_AUMENTO,
                        alTocar = { alFijarZoom(aumento) },
                        modificador = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * La barra del zoom: el canal con las marcas de [MarcasDelZoom] y la perilla en el aumento actual.
 * Arrastrar o tocar pide el aumento de ese punto; una pinza sobre la barra lo sigue con
 * [seguirLaPinza].
 */
@Composable
private fun BarraDelZoom(zoom: ZoomDelEquipo, alFijarZoom: (Float) -> Unit) {
    // The pointerInput blocks below are keyed on Unit and never restart, so they read the zoom and
    // the callback through these holders to get the values of the latest composition instead of
    // the first one.
    val ultimoZoom = rememberUpdatedState(zoom)
    val pedirZoom = rememberUpdatedState(alFijarZoom)
    val rango by ultimoZoom
    // The tick positions are recomputed from the current minimum and maximum on every composition,
    // so a change of lens range moves them.
    val marcas = MarcasDelZoom.paraElRango(zoom.minimo, zoom.maximo)
    val valor = stringResource(
        R.string.cd_zoom_valor_de_la_barra,
        stringResource(R.string.zoom_marca_de_aumento, textoDelAumento(zoom.actual)),
    )
    val tinta = MaterialTheme.colores.tinta
    val riel = MaterialTheme.colores.linea2
    val marca = MaterialTheme.colores.atenuado
    Canvas(
        Modifier
            .fillMaxWidth()
            .height(MedidaDelZoom.perillaArriba + MedidaDelZoom.altoDeLaPerilla + MedidaDelZoom.aireAbajo)
            .semantics {
                contentDescription = valor
                // The slider semantics report the current zoom inside the equipment range, and a
                // value set this way is clamped into that range before it is requested. Returning
                // true marks the action as handled.
                progressBarRangeInfo = ProgressBarRangeInfo(zoom.actual, zoom.minimo..zoom.maximo)
                setProgress { pedido ->
                    alFijarZoom(pedido.coerceIn(zoom.minimo, zoom.maximo))
                    true
                }
            }
            .pointerInput(Unit) {
                // A tap asks for the zoom under the finger.
                detectTapGestures { punto ->
                    pedirZoom.value(aumentoEn(punto.x, size.width.toFloat(), MedidaDelZoom.canal.toPx(), ultimoZoom.value))
                }
            }
            .pointerInput(Unit) {
                // Every drag movement asks for the zoom under the pointer's current x, so the knob
                // follows the finger as fast as the caller feeds the new zoom back.
                detectHorizontalDragGestures { cambio, _ ->
                    pedirZoom.value(aumentoEn(cambio.position.x, size.width.toFloat(), MedidaDelZoom.canal.toPx(), ultimoZoom.value))
                }
            }
            .pointerInput(Unit) { awaitEachGesture { seguirLaPinza(ultimoZoom, pedirZoom) } },
    ) {
        // The rail spans from canal to width minus canal, the same margins that aumentoEn
        // subtracts, so touching a drawn tick maps back to that tick's value.
        val canal = MedidaDelZoom.canal.toPx()
        val centroY = (MedidaDelZoom.perillaArriba + MedidaDelZoom.altoDeLaPerilla / 2).toPx()
        fun x(aumento: Float): Float = xDelAumento(aumento, size.width, canal, rango)
        drawLine(riel, Offset(canal, centroY), Offset(size.width - canal, centroY), strokeWidth = MedidaDelZoom.anchoDeLaMarca.toPx())
        marcas.forEach { m ->
            val arriba = MedidaDelZoom.marcaArriba.toPx()
            drawLine(marca, Offset(x(m), arriba), Offset(x(m), arriba + MedidaDelZoom.altoDeLaMarca.toPx()), strokeWidth = MedidaDelZoom.anchoDeLaMarca.toPx())
        }
        // The knob is centred on the current zoom by shifting its left edge back by half its
        // width.
        val anchoDeLaPerilla = MedidaDelZoom.anchoDeLaPerilla.toPx()
        drawRoundRect(
            tinta,
            topLeft = Offset(x(zoom.actual) - anchoDeLaPerilla / 2f, MedidaDelZoom.perillaArriba.toPx()),
            size = Size(anchoDeLaPerilla, MedidaDelZoom.altoDeLaPerilla.toPx()),
            cornerRadius = CornerRadius(MedidaDelZoom.radioDeLaPerilla.toPx()),
        )
    }
}

/** Dónde cae [aumento] sobre una barra de [ancho] con [canal] libre a cada lado. */
private fun xDelAumento(aumento: Float, ancho: Float, canal: Float, zoom: ZoomDelEquipo): Float {
    // Example: width 300 and canal 20 leave 260 usable; with range 1 to 5, a zoom of 3 is halfway,
    // so it lands at 20 + 130 = 150. Values outside the range are clamped to the ends.
    val util = (ancho - 2f * canal).coerceAtLeast(0f)
    val tramo = zoom.maximo - zoom.minimo
    // A range with no width has nothing to spread over, so everything is placed at the left end of
    // the rail.
    if (tramo <= 0f) return canal
    return canal + util * ((aumento - zoom.minimo) / tramo).coerceIn(0f, 1f)
}

/** El aumento del punto [x] de la barra, dentro del rango del equipo. */
private fun aumentoEn(x: Float, ancho: Float, canal: Float, zoom: ZoomDelEquipo): Float {
    val util = ancho - 2f * canal
    // With no usable width the position cannot be read, so the current zoom is returned and the
    // gesture changes nothing.
    if (util <= 0f) return zoom.actual
    // Inverse of xDelAumento: with the same numbers, x = 150 gives 130 / 260 = 0.5, so the result
    // is 1 + 4 × 0.5 = 3. A touch inside the side margin clamps to the minimum or the maximum.
    return zoom.minimo + (zoom.maximo - zoom.minimo) * ((x - canal) / util).coerceIn(0f, 1f)
}

/** El aumento con una décima, sin el ",0" de los enteros: 2 -> "2", 0.5 -> "0.5". */
private fun textoDelAumento(aumento: Float): String {
    // The value is rounded to tenths first: 1.25 becomes 13 tenths and is shown as "1.3", while
    // 2.0 becomes 20 tenths and drops its decimal to show "2".
    val decimas = (aumento * 10f).roundToInt()
    return if (decimas % 10 == 0) (decimas / 10).toString() else "${decimas / 10}.${abs(decimas % 10)}"
}
