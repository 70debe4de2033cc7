/*
 * Shows a sheet with two equal cards, one for a scene with camera and one without, and passes the
 * choice to the caller as a Boolean. HojaDeNuevaEscena puts the two cards in a row inside
 * HojaDelAsistente. Each card is built by TarjetaDeTipoDeEscena, which draws its icon on a Canvas
 * with one of two drawing functions, chosen by conCamara. Both drawing functions map a 24-unit
 * grid onto the canvas width, so the icons keep their proportions at any icon size.
 */
package com.briretix.tallycast.ui.escenas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.preparacion.HojaDelAsistente
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.Trazo

/**
 * Hoja «Nueva escena…»: se elige el tipo —**con cámara** o **sin cámara**—
 * y la elección llega a [alElegir].
 */
@Composable
fun HojaDeNuevaEscena(
    alCerrar: () -> Unit,
    alElegir: (conCamara: Boolean) -> Unit,
) {
    HojaDelAsistente(
        titulo = stringResource(R.string.escenas_nueva),
        alCerrar = alCerrar,
    ) {
        // Both cards get weight(1f), so they split the row width evenly whatever the length of
        // their labels.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = Espacio.xs),
            horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreTarjetas),
        ) {
            // Each card only forwards its own fixed Boolean: true here and false in the next one.
            TarjetaDeTipoDeEscena(
                texto = stringResource(R.string.escenas_con_camara),
                conCamara = true,
                alTocar = { alElegir(true) },
                modificador = Modifier.weight(1f),
            )
            TarjetaDeTipoDeEscena(
                texto = stringResource(R.string.escenas_sin_camara),
                conCamara = false,
                alTocar = { alElegir(false) },
                modificador = Modifier.weight(1f),
            )
        }
    }
}

/** Una tarjeta del selector: icono (cámara o pantalla) + etiqueta. */
@Composable
private fun TarjetaDeTipoDeEscena(
    texto: String,
    conCamara: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The shape is read once so that clip and border use the same corners, and the border follows
    // the clipped outline.
    val forma = MaterialTheme.shapes.medium
    // The colour is read here because the Canvas draw block runs in DrawScope, which is not
    // composable and cannot read MaterialTheme.
    val tinta = MaterialTheme.colores.tinta
    // Modifier order matters: clipping comes before background, so the fill is rounded; tocable
    // comes before padding, so the padded area also responds to touch.
    Column(
        modifier =
            modificador
                .clip(forma)
                .background(MaterialTheme.colores.elevada)
                .border(Trazo.fino, MaterialTheme.colores.linea2, forma)
                .tocable { alTocar() }
                .semantics(mergeDescendants = true) {
                    // mergeDescendants folds the icon and the text into one accessibility node,
                    // which is announced as a button. The label is its description, and the Canvas
                    // contributes none of its own.
                    role = Role.Button
                    contentDescription = texto
                }
                .padding(
                    horizontal = 12.dp,
                    vertical = MedidasDeEscenas.rellenoDeLaTarjetaDeTipo,
                ),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreTarjetas),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The Canvas is square, and its width is also the base of the 24-unit grid that the
        // drawing functions use.
        Canvas(modifier = Modifier.size(MedidasDeEscenas.anchoDelIconoDelTipo)) {
            if (conCamara) dibujarLaCamara(this, tinta) else dibujarLaPantalla(this, tinta)
        }
        Text(
            text = texto,
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            style =
                MaterialTheme.typography.titleSmall.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
        )
    }
}

/** Icono «cámara» (trazo) sobre una rejilla de 24 unidades. */
private fun dibujarLaCamara(
    lienzo: DrawScope,
    tinta: Color,
) {
    // One grid unit: a canvas 48 px wide gives u = 2 and a stroke of 3.6 px.
    val u = lienzo.size.width / 24f
    // A Stroke is centred on the path, so half of it (0.9u) falls outside the shape. The 2.5u
    // margin keeps it inside the canvas.
    val trazo = Stroke(width = u * 1.8f)
    // Cuerpo.
    lienzo.drawRoundRect(
        color = tinta,
        topLeft = Offset(2.5f * u, 6.5f * u),
        size = Size(13f * u, 11f * u),
        cornerRadius = CornerRadius(u * 2f, u * 2f),
        style = trazo,
    )
    // Lente (trapecio a la derecha del cuerpo).
    val lente =
        Path().apply {
            // The lens starts at x = 15.5u, which is the body's right edge (2.5 + 13). It is 3u
            // tall there and widens to 9u at x = 21.5u.
            moveTo(15.5f * u, 10.5f * u)
            lineTo(21.5f * u, 7.5f * u)
            lineTo(21.5f * u, 16.5f * u)
            lineTo(15.5f * u, 13.5f * u)
            close()
        }
    lienzo.drawPath(lente, color = tinta, style = trazo)
}

/** Icono «pantalla» (trazo): marco + dos líneas horizontales. */
private fun dibujarLaPantalla(
    lienzo: DrawScope,
    tinta: Color,
) {
    val u = lienzo.size.width / 24f
    val trazo = Stroke(width = u * 1.8f)
    // The frame runs from 2.5u to 21.5u across and from 4.5u to 19.5u down, which centres it on
    // the grid.
    lienzo.drawRoundRect(
        color = tinta,
        topLeft = Offset(2.5f * u, 4.5f * u),
        size = Size(19f * u, 15f * u),
        cornerRadius = CornerRadius(u * 2f, u * 2f),
        style = trazo,
    )
    // Both lines are centred on x = 12u: the upper one is 10u long and the lower one 6u. They use
    // the same width as the frame stroke.
    lienzo.drawLine(tinta, Offset(7f * u, 10f * u), Offset(17f * u, 10f * u), strokeWidth = u * 1.8f)
    lienzo.drawLine(tinta, Offset(9f * u, 14f * u), Offset(15f * u, 14f * u), strokeWidth = u * 1.8f)
}
