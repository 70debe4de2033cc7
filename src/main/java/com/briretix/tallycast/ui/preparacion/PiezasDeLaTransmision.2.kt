package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.ui.theme.Cromo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.respuestaAlToque

/** Un formato posible: nombre, dibujo y elección con radiobutton en una sola
  * superficie táctil.
  *
  * El dibujo muestra la orientación real del cuadro: en vertical el cuadro es
  * más alto que ancho. El nombre del formato va debajo del dibujo. La opción
  * entera es el target de toque, no solo el botón.
  */
@Composable
private fun OpcionDeFormato(
    formato: Orientacion,
    anchoDelCuadro: Dp,
    altoDelCuadro: Dp,
    elegida: Boolean,
    alElegir: (Orientacion) -> Unit,
    modificador: Modifier = Modifier,
) {
    // One interaction source is shared by respuestaAlToque and selectable, so the custom touch
    // response and the indication react to the same presses. remember keeps that source across
    // recompositions.
    val interaccion = remember { MutableInteractionSource() }
    // Padding comes after selectable, so the padded area is part of the tap target and the whole
    // option selects, not just the drawing. The border thickens and darkens only while elegida is
    // true.
    Column(
        modifier = modificador
            .respuestaAlToque(interactionSource = interaccion)
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.accion,
                borde = if (elegida) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
                grosor = if (elegida) Trazo.grueso else Trazo.fino,
            )
            .selectable(
                selected = elegida,
                interactionSource = interaccion,
                indication = LocalIndication.current,
                role = Role.RadioButton,
                onClick = remember(formato, alElegir) { { alElegir(formato) } },
            )
            .padding(horizontal = Espacio.md, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // El cuadro con el ancho y alto reales del formato, centrado en un
        // lienzo de alto fijo para que el nombre quede a la misma altura en
        // todas las opciones.
        Box(
            modifier = Modifier.height(ALTO_DEL_DIBUJO),
            contentAlignment = Alignment.Center,
        ) {
            // The size comes straight from the caller. This function never swaps width and height
            // by orientation.
            Box(
                modifier = Modifier
                    .size(anchoDelCuadro, altoDelCuadro)
                    .border(2.dp, MaterialTheme.colores.tinta, RoundedCornerShape(3.dp)),
            )
        }
        // Any formato other than HORIZONTAL gets the vertical label. maxLines = 1 keeps the label
        // one line tall, so options sit at equal height.
        Text(
            text = stringResource(
                if (formato == Orientacion.HORIZONTAL) R.string.asistente_formato_horizontal
                else R.string.asistente_formato_vertical,
            ),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            color = MaterialTheme.colores.tinta,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}
