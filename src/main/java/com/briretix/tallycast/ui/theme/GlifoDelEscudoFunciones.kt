@file:JvmName("GlifoDelEscudoKt")

package com.briretix.tallycast.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/**
 * El camino del glifo dentro del cuadrado de [lado] px centrado en
 * [centro]; las coordenadas del plano de 24 se escalan a lado / 24.
 */
fun caminoDelGlifoDelEscudo(centro: Offset, lado: Float): Path {
    // With lado 48, escala is 2 and the point (12, 3) lands at x0 + 24, y0 + 6.
    val escala = lado / GlifoDelEscudo.LIENZO
    val x0 = centro.x - lado / 2f
    val y0 = centro.y - lado / 2f
    fun xDelGlifo(valor: Float): Float = x0 + valor * escala
    fun yDelGlifo(valor: Float): Float = y0 + valor * escala
    return Path().apply {
        moveTo(xDelGlifo(12f), yDelGlifo(3f))        // cúspide, arriba al medio
        lineTo(xDelGlifo(19f), yDelGlifo(6f))        // hombro derecho
        lineTo(xDelGlifo(19f), yDelGlifo(12f))       // flanco derecho, recto
        // These two curves form the rounded lower half, mirrored about x = 12 and meeting at the
        // bottom tip (12, 21).
        cubicTo(xDelGlifo(19f), yDelGlifo(16.5f), xDelGlifo(16f), yDelGlifo(19.5f), xDelGlifo(12f), yDelGlifo(21f))
        cubicTo(xDelGlifo(8f), yDelGlifo(19.5f), xDelGlifo(5f), yDelGlifo(16.5f), xDelGlifo(5f), yDelGlifo(12f))
        lineTo(xDelGlifo(5f), yDelGlifo(6f))         // flanco izquierdo
        close()
    }
}

/**
 * Dibuja el contorno del glifo dentro del cuadrado de [lado] px centrado
 * en [centro], con el alfa del color multiplicado por [alfa]. El grosor
 * del trazo es [GlifoDelEscudo.TRAZO] × lado / [GlifoDelEscudo.LIENZO].
 * Un lado nulo o negativo no dibuja nada.
 */
fun DrawScope.dibujarElGlifoDelEscudo(
    centro: Offset,
    lado: Float,
    color: Color = GlifoDelEscudo.tinta,
    alfa: Float = 1f,
) {
    // Without this return, lado 0 would give stroke width 0, which draws a hairline instead of
    // nothing.
    if (lado <= 0f) return
    val camino = caminoDelGlifoDelEscudo(centro, lado)
    drawPath(
        path = camino,
        color = color.copy(alpha = color.alpha * alfa),
        style = Stroke(
            width = GlifoDelEscudo.TRAZO * lado / GlifoDelEscudo.LIENZO,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        ),
    )
}

/**
 * El glifo en el lado y el color pedidos, centrado en su lienzo.
 */
@Composable
fun GlifoDeEscudo(lado: Dp, color: Color, modificador: Modifier = Modifier) {
    Canvas(modificador.size(lado)) {
        // minDimension keeps the glyph square and inside a canvas that is not square.
        dibujarElGlifoDelEscudo(
            centro = center,
            lado = size.minDimension,
            color = color,
        )
    }
}
