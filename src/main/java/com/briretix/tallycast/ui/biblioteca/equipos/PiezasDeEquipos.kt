package com.briretix.tallycast.ui.biblioteca.equipos

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import com.briretix.tallycast.ui.theme.GlifoDelEscudo
import com.briretix.tallycast.ui.theme.GlifoDeEscudo
import com.briretix.tallycast.ui.theme.colores

// Escudo: 24×28.
private const val ANCHO_DEL_ESCUDO = 24f
private const val ALTO_DEL_ESCUDO = 28f
private val FORMA_DEL_ESCUDO: Shape = GenericShape { size, _ ->
    val x = size.width / ANCHO_DEL_ESCUDO
    val y = size.height / ALTO_DEL_ESCUDO
    moveTo(12f * x, 1.5f * y)
    lineTo(22f * x, 5f * y)
    lineTo(22f * x, 13f * y)
    // The two curves mirror each other around x = 12 and meet at the bottom point (12, 26.5).
    cubicTo(22f * x, 19.5f * y, 17.6f * x, 24.3f * y, 12f * x, 26.5f * y)
    cubicTo(6.4f * x, 24.3f * y, 2f * x, 19.5f * y, 2f * x, 13f * y)
    lineTo(2f * x, 5f * y)
    close()
}

/**
 * El logo del equipo: el dibujo, o el glifo del escudo si no hay.
 */
@Composable
fun EscudoDeEquipo(dibujo: Bitmap?, ancho: Dp, alto: Dp, modificador: Modifier = Modifier) {
    Box(modificador.size(ancho, alto), contentAlignment = Alignment.Center) {
        if (dibujo != null) {
            // Fit keeps the logo's aspect ratio and shows it whole inside the box.
            Image(
                bitmap = dibujo.asImageBitmap(), contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit,
            )
        } else {
            // The smaller side is used so the square glyph fits inside the box.
            GlifoDeEscudo(
                minOf(ancho, alto), GlifoDelEscudo.tinta,
            )
        }
    }
}

/** Escudo vacío: contorno punteado. */
@Composable
fun EscudoVacio(ancho: Dp, alto: Dp, modificador: Modifier = Modifier) {
    val color = MaterialTheme.colores.linea2
    Canvas(modificador.size(ancho, alto)) {
        // Stroke and dashes scale with the width only, so they keep their proportion to the
        // outline. For example, a width of 48 gives escala 2, a 2.4 stroke and dashes of 4.4 on
        // and 3.2 off.
        val escala = size.width / ANCHO_DEL_ESCUDO
        val trazo = Stroke(
            width = 1.2f * escala,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(2.2f * escala, 1.6f * escala), 0f),
        )
        // FORMA_DEL_ESCUDO is a GenericShape, which yields Outline.Generic, so the path branch
        // draws the outline.
        when (val contorno = FORMA_DEL_ESCUDO.createOutline(size, layoutDirection, this)) {
            is Outline.Rectangle -> drawRect(color, contorno.rect.topLeft, contorno.rect.size, style = trazo)
            is Outline.Rounded -> {
                val r = contorno.roundRect
                drawRoundRect(
                    color, topLeft = androidx.compose.ui.geometry.Offset(r.left, r.top),
                    size = androidx.compose.ui.geometry.Size(r.width, r.height),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(r.topLeftCornerRadius.x),
                    style = trazo,
                )
            }
            is Outline.Generic -> drawPath(contorno.path, color, style = trazo)
        }
    }
}
