package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Bases
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable
import kotlin.math.min

private val DIAMANTE_DE_ALTO = 72.dp

/**
 * Diamante accesible: tres toggles reales, no un dibujo imaginario. Cada base es un botón
 * con rol y estado seleccionado; el Canvas pinta los rombos debajo de los toques.
 */
@Composable
private fun DiamanteDeLasBases(bases: Bases, alAlternarBase: (Int) -> Unit, modificador: Modifier = Modifier) {
    val primera = stringResource(R.string.estudio_primera_base)
    val segunda = stringResource(R.string.estudio_segunda_base)
    val tercera = stringResource(R.string.estudio_tercera_base)
    val tinta = MaterialTheme.colores.tinta
    val tarjeta = MaterialTheme.colores.tarjeta
    val linea = MaterialTheme.colores.linea
    val tamanoBoton = 26.dp
    Box(modificador.height(DIAMANTE_DE_ALTO), contentAlignment = Alignment.TopStart) {
        Canvas(Modifier.matchParentSize()) {
            // Each base is a square of side 30% of the smaller canvas dimension, turned into a
            // diamond. With a 72 px tall, wider canvas: lado = 21.6, medio = 10.8.
            val lado = min(size.width, size.height) * 0.30f
            val medio = lado / 2f
            val trazo = 2f
            // Rombo de una base centrado en [centro]; se rellena con tinta cuando está ocupada
            fun rombo(centro: Offset, ocupada: Boolean) {
                // Rotating around the centre keeps the square centred on centro. The corner is
                // placed so the unrotated square is centred there.
                rotate(45f, centro) {
                    val esquina = Offset(centro.x - medio, centro.y - medio)
                    drawRect(if (ocupada) tinta else tarjeta, esquina, Size(lado, lado))
                    // The outline is drawn after the fill so an occupied, ink-filled base still
                    // shows its border.
                    drawRect(tinta, esquina, Size(lado, lado), style = Stroke(trazo))
                }
            }
            // The positions match the touch targets below: second at the top, third on the left,
            // first on the right.
            rombo(Offset(size.width / 2f, size.height * 0.17f), bases.segunda)
            rombo(Offset(size.width * 0.17f, size.height / 2f), bases.tercera)
            rombo(Offset(size.width * 0.83f, size.height / 2f), bases.primera)
            // Home plate is a plain, unrotated square with no touch target.
            drawRect(linea, Offset(size.width / 2f - medio / 2f, size.height * 0.86f - medio / 2f), Size(medio, medio))
        }
        // The buttons come after the Canvas, so they sit above it and receive the taps. Indices
        // passed on: 1 first, 2 second, 3 third.
        Box(Modifier.align(Alignment.TopCenter).size(tamanoBoton)
            .tocable(escala = 0.97f, onClick = { alAlternarBase(2) })
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = segunda; selected = bases.segunda })
        Box(Modifier.align(Alignment.CenterStart).size(tamanoBoton)
            .tocable(escala = 0.97f, onClick = { alAlternarBase(3) })
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = tercera; selected = bases.tercera })
        Box(Modifier.align(Alignment.CenterEnd).size(tamanoBoton)
            .tocable(escala = 0.97f, onClick = { alAlternarBase(1) })
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = primera; selected = bases.primera })
    }
}
