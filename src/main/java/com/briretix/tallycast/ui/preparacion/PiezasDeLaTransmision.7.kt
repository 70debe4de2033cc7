package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.tocable

/**
 * Tres puntos atenuados en fila, repartidos a lo ancho y centrados en vertical.
 */
@Composable
private fun TresPuntos() {
    val color = MaterialTheme.colores.atenuado
    Canvas(modifier = Modifier.size(18.dp)) {
        val radio = 1.7f.dp.toPx()
        // Each dot sits in the middle of its third of the width. On the 18 dp canvas the centres
        // land at 3, 9 and 15 dp.
        val paso = size.width / 3f
        for (factor in listOf(0.5f, 1.5f, 2.5f)) {
            drawCircle(color, radio, center = Offset(paso * factor, size.height / 2f))
        }
    }
}

/**
 * Interruptor: una píldora con una perilla que se alinea al final cuando está activo; activo, el
 * fondo pasa del riel a la tinta. Deshabilitado, queda atenuado.
 */
@Composable
private fun Interruptor(activo: Boolean, habilitado: Boolean = true) {
    val tinta = if (activo) MaterialTheme.colores.tinta else MaterialTheme.colores.riel
    // Alpha comes before clip and background, so the knob dims along with the pill. Padding comes
    // after background, so the knob stays inset from the coloured edge.
    Box(
        modifier = Modifier
            .size(MedidaDelAsistente.anchoDelInterruptor, MedidaDelAsistente.altoDelInterruptor)
            .alpha(if (habilitado) 1f else 0.35f)
            .clip(FormaRedonda)
            .background(tinta)
            .padding(MedidaDelAsistente.aireDelInterruptor),
        contentAlignment = if (activo) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(
            modifier =
                Modifier
                    .size(MedidaDelAsistente.perillaDelInterruptor)
                    .clip(FormaRedonda)
                    .background(MaterialTheme.colores.elevada),
        )
    }
}

/**
 * El botón de una acción de cuenta: una píldora cromada y tocable con el texto centrado en una
 * sola línea.
 */
@Composable
private fun BotonDeLaCuenta(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The padding is applied after tocable, so the touch area covers the whole pill and not only
    // the text. heightIn sets only a minimum, so the pill can grow taller with larger fonts.
    Box(
        modifier =
            modificador
                .heightIn(min = MedidaDelAsistente.altoDeLaAccionSecundaria)
                .cromo(forma = FormaRedonda, fondo = Color.Transparent, borde = MaterialTheme.colores.tinta)
                .tocable { alTocar() }
                .padding(horizontal = Espacio.lg),
        contentAlignment = Alignment.Center,
    ) {
        // The Button role is set on the text itself, not on the surrounding Box.
        Text(
            texto,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            modifier = Modifier.semantics { role = Role.Button },
        )
    }
}
