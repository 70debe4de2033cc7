/*
 * Shows a check panel before leaving, where the rows are revealed one at a time on a timer and the
 * confirm action is held back until all of them are shown. ChequeoAntesDeSalir keeps a counter of
 * revealed rows and raises it every 260 ms from a coroutine. Each row index is compared with that
 * counter, so FilaDelChequeo draws unrevealed rows as pending. FilaDelChequeo picks one of three
 * small canvas icons by row state: a filled circle with a tick, a warning triangle, or a spinning
 * arc. The title and the confirm label depend on whether rows are still pending and whether any
 * row has a warning.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.extra
import kotlinx.coroutines.delay

/**
 * El panel de chequeo: revela los registros de la revisión uno por uno y, al
 * terminar, cambia el botón a "Salir igual" si quedó algún aviso.
 */
@Composable
internal fun ChequeoAntesDeSalir(
    filas: List<FilaDelChequeo>,
    alSalir: () -> Unit,
    alCancelar: () -> Unit,
) {
    // El chequeo se revela linea por linea.
    val vistas = remember { mutableIntStateOf(0) }
    // Keyed on the row count, so the loop restarts if the count changes, but the counter keeps its
    // value. With 3 rows, rows appear at about 260, 520 and 780 ms. With an empty list the loop
    // never runs and nothing is pending.
    LaunchedEffect(filas.size) {
        while (vistas.intValue < filas.size) {
            delay(260L)
            vistas.intValue++
        }
    }
    // Becomes false only once the counter reaches the row count. It also becomes false at once if
    // the list shrinks below the counter.
    val pendiente = vistas.intValue < filas.size
    // Checks every row, including ones not yet revealed, but the title and button use it only
    // after pending ends.
    val conAviso = filas.any { it.estado == EstadoDeLaFila.AVISO }
    // Order matters: while pending, the "checking" title wins even if a warning is already known.
    val titulo = when {
        pendiente -> stringResource(R.string.estudio_chequeo_revisando)
        conAviso -> stringResource(R.string.estudio_chequeo_revisar)
        else -> stringResource(R.string.estudio_chequeo_listo)
    }
    // The label switches to "exit anyway" only when revealing is done and at least one row is a
    // warning. Otherwise it keeps the go-live label.
    val boton = if (conAviso && !pendiente) {
        stringResource(R.string.estudio_chequeo_salir_igual)
    } else {
        stringResource(R.string.studio_go_live)
    }
    VeloDelDialogo(alCancelar = alCancelar) {
        Text(
            text = titulo,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colores.tinta,
            modifier = Modifier.padding(bottom = Espacio.sm),
        )
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.xs)) {
            // With the counter at 2 and 3 rows, rows 0 and 1 show their real state and row 2 stays
            // pending. Only the last row is flagged, so it gets no separator.
            filas.forEachIndexed { i, fila ->
                FilaDelChequeo(fila, visible = i < vistas.intValue, ultima = i == filas.lastIndex)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = Espacio.sm),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs, Alignment.End),
        ) {
            // Calls alCancelar, the same callback handed to VeloDelDialogo.
            AccionDelDialogo(stringResource(R.string.estudio_reloj_cancelar), MaterialTheme.colores.fondo, MaterialTheme.colores.tinta, MaterialTheme.colores.linea2, alCancelar)
            // activa is false while any row is unrevealed, so this action gets the disabled flag
            // until the reveal finishes.
            AccionDelDialogo(
                texto = boton,
                fondo = MaterialTheme.colores.tinta,
                tintaFondo = MaterialTheme.colores.sobreTinta,
                borde = MaterialTheme.colores.tinta,
                activa = !pendiente,
                alTocar = alSalir,
            )
        }
    }
}

@Composable
private fun FilaDelChequeo(fila: FilaDelChequeo, visible: Boolean, ultima: Boolean) {
    // Mientras la fila no se revela, se muestra como pendiente.
    val estado = if (visible) fila.estado else EstadoDeLaFila.PENDIENTE
    // Hidden rows show the shared "checking" text instead of their own detail, so their result is
    // not shown early.
    val detalle = if (visible) fila.detalle else stringResource(R.string.estudio_chequeo_revisando)
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 38.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(Icono.chico), contentAlignment = Alignment.Center) {
                when (estado) {
                    EstadoDeLaFila.OK -> CirculoDelChequeo()
                    EstadoDeLaFila.AVISO -> AvisoDelChequeo()
                    EstadoDeLaFila.PENDIENTE -> GiroDelChequeo()
                }
            }
            Text(
                text = fila.nombre,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colores.tinta,
                maxLines = 1,
                modifier = Modifier.padding(start = Espacio.md),
            )
            Text(
                text = detalle,
                style = MaterialTheme.typography.bodySmall,
                color = when (estado) {
                    // The detail color follows the displayed state, not the row's real state.
                    EstadoDeLaFila.AVISO -> MaterialTheme.extra.warnText
                    EstadoDeLaFila.PENDIENTE -> MaterialTheme.colores.atenuado2
                    EstadoDeLaFila.OK -> MaterialTheme.colores.atenuado
                },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(start = Espacio.sm),
            )
            // The mic meter appears only after the row is revealed and only when the row carries a
            // level.
            if (visible) {
                fila.nivelDelMicro?.let { nivel ->
                    MedidorDelMicro(nivel, Modifier.padding(start = Espacio.sm))
                }
            }
        }
        if (!ultima) {
            SeparadorDelPanel()
        }
    }
}

@Composable
private fun CirculoDelChequeo() {
    val tinta = MaterialTheme.colores.tinta
    val sobreTinta = MaterialTheme.colores.sobreTinta
    Canvas(Modifier.size(18.dp)) {
        // Las coordenadas se dan sobre una grilla de 24x24.
        val escala = size.minDimension / 24f
        // A radius of 10 units leaves a 2-unit margin inside the 24-unit box.
        drawCircle(tinta, radius = escala * 10f, center = center)
        // The tick bends at (10.5, 15.5) and is stroked with round caps and joins.
        val tilde = Path().apply {
            moveTo(7.5f * escala, 12.5f * escala)
            lineTo(10.5f * escala, 15.5f * escala)
            lineTo(16.5f * escala, 9f * escala)
        }
        drawPath(
            tilde,
            sobreTinta,
            style = Stroke(width = escala * 2.4f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

@Composable
private fun AvisoDelChequeo() {
    val fondo = MaterialTheme.extra.warn
    Canvas(Modifier.size(18.dp)) {
        // Las coordenadas se dan sobre una grilla de 24x24.
        val escala = size.minDimension / 24f
        // The apex sits at (12, 2.5) and the base runs from x 1 to x 23 at y 21.5.
        val triangulo = Path().apply {
            moveTo(escala * 12f, 2.5f * escala)
            lineTo(23f * escala, escala * 21.5f)
            lineTo(1f * escala, 21.5f * escala)
            close()
        }
        drawPath(triangulo, fondo)
        // The exclamation stem runs from y 9 to y 15. The dot drawn next, at y 18.2, sits below it
        // with a gap.
        drawLine(
            Color.White,
            start = Offset(escala * 12f, 9f * escala),
            end = Offset(escala * 12f, 15f * escala),
            strokeWidth = escala * 2.4f,
            cap = StrokeCap.Round,
        )
        drawCircle(Color.White, radius = escala * 1.3f, center = Offset(12f * escala, 18.2f * escala))
    }
}

@Composable
private fun GiroDelChequeo() {
    val color = MaterialTheme.colores.tinta
    // A full turn takes 800 ms with linear easing, so the spin keeps a constant speed with no
    // pause between cycles.
    val giro by rememberInfiniteTransition(label = "chequeo").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(800, easing = LinearEasing)),
        label = "giro-del-chequeo",
    )
    // At 14 dp it is smaller than the 18 dp icons and is centered in the same icon box.
    Canvas(Modifier.size(14.dp).rotate(giro)) {
        // The arc starts at the top (-90 degrees) and sweeps 270 degrees. The missing quarter is
        // what makes the rotation visible.
        drawArc(
            color,
            startAngle = -90f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = Trazo.grueso.toPx(), cap = StrokeCap.Round),
        )
    }
}
