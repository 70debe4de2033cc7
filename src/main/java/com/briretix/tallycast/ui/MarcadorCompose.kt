package com.briretix.tallycast.ui

import android.graphics.Bitmap

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import com.briretix.tallycast.ui.theme.CromoAlAire
import com.briretix.tallycast.ui.theme.dibujarElGlifoDelEscudo

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * El Escudo dibujado con Compose. Hay dos tratamientos:
 *
 *  - **Estándar** ([disco] = `true`, por defecto): el logo o el glifo sobre un **disco** de
 *    [CromoAlAire.discoDelEscudo].
 *  - **Sin disco** ([disco] = `false`): solo el logo o el glifo, pintado con [colorDelGlifo].
 *
 * Si hay [logo], se dibuja centrado dentro del anillo conservando su proporción; si no, se pinta el
 * glifo vectorial con [DrawScope.dibujarElGlifoDelEscudo]. Encima de todo va el anillo, si lo hay.
 *
 * @param disco dibuja el disco de fondo. `false` ⇒ solo el logo o el glifo.
 * @param colorDelGlifo el color de la silueta del glifo. Por defecto [CromoAlAire.glifoDelEscudo].
 * @param alfa opacidad global. Por defecto `1`.
 * @param ancho el ancho de la caja del marcador. Por defecto [lado].
 * @param alto el alto de la caja del marcador. Por defecto [lado].
 */
fun DrawScope.dibujarEscudo(
    centro: Offset,
    lado: Float,
    anillo: Float,
    colorAnillo: Color?,
    logo: Bitmap?,
    disco: Boolean = true,
    colorDelGlifo: Color = CromoAlAire.glifoDelEscudo,
    alfa: Float = 1f,
    ancho: Float = lado,
    alto: Float = lado,
) {
    // A zero or negative side draws nothing: no disc, logo, glyph or ring.
    if (lado <= 0f) return
    // The smaller side sets the radius so the circle fits the box; a 120×80 box gives radius 40.
    val radio = min(ancho, alto) / 2f

    // 1) El disco de fondo, bajo el logo o el glifo. Se omite con [disco] = false.
    if (disco) {
        // The global alpha multiplies the disc's own alpha: a disc alpha of 0.5 with alfa 0.5
        // paints at 0.25.
        drawCircle(CromoAlAire.discoDelEscudo.copy(alpha = CromoAlAire.discoDelEscudo.alpha * alfa), radio, centro)
    }

    // 2) El logo SUSTITUYE al glifo: centrado y dentro del anillo, sin recortar.
    //    Si no hay logo, vuelve el glifo vectorial.
    val interior = (radio - anillo).coerceAtLeast(1f)
    if (logo != null) {
        // El logo se escala DENTRO del interior (descontando el anillo).
        val cajaAncho = (ancho * interior / radio).toInt()
        val cajaAlto = (alto * interior / radio).toInt()
        val cd = cajaDelLogo(logo.width, logo.height, cajaAncho, cajaAlto)
        // An empty logo or box comes back as a zero rect, and then nothing is drawn.
        if (cd.ancho > 0 && cd.alto > 0) {
            val img = logo.asImageBitmap()
            // cd.x and cd.y are offsets from the top-left of a box that is centred on centro.
            val x0 = (centro.x - cajaAncho / 2f + cd.x).roundToInt()
            val y0 = (centro.y - cajaAlto / 2f + cd.y).roundToInt()
            drawImage(img, dstOffset = IntOffset(x0, y0), dstSize = IntSize(cd.ancho, cd.alto), alpha = alfa, filterQuality = FilterQuality.Medium)
        }
    } else {
        // Sin logo: el glifo vectorial, a la mitad del lado.
        dibujarElGlifoDelEscudo(centro, lado * 0.5f, colorDelGlifo, alfa)
    }

    // 3) El anillo, sobre todo lo demás (logo o glifo), dibujado sobre el borde del interior.
    if (anillo > 0f && colorAnillo != null) {
        // A stroke straddles its path, so the path sits half a ring inside the radius. With radius
        // 50 and ring 10 it runs at 45 and covers 40 to 50, exactly the border of the interior.
        drawCircle(colorAnillo, (radio - anillo / 2f).coerceAtLeast(0.5f), centro, style = Stroke(anillo))
    }
}

/**
 * Dónde cae y de qué tamaño la caja del logo dentro del disco, conservando su proporción nativa
 * (contain).
 */
private fun cajaDelLogo(anchoLogo: Int, altoLogo: Int, anchoCaja: Int, altoCaja: Int): IntRectDelLogo {
    // A non-positive logo or box size yields a zero rect, which the caller skips.
    if (anchoLogo <= 0 || altoLogo <= 0 || anchoCaja <= 0 || altoCaja <= 0) return IntRectDelLogo(0, 0, 0, 0)
    // The smaller ratio lets the whole logo fit (contain). A 200×100 logo in 80×80 gives scale
    // 0.4, size 80×40 and offset (0, 20).
    val escala = minOf(anchoCaja.toFloat() / anchoLogo, altoCaja.toFloat() / altoLogo)
    // At least one pixel, so a very thin logo does not round to zero.
    val w = (anchoLogo * escala).roundToInt().coerceAtLeast(1)
    val h = (altoLogo * escala).roundToInt().coerceAtLeast(1)
    return IntRectDelLogo((anchoCaja - w) / 2, (altoCaja - h) / 2, w, h)
}
