package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.preparacion.nombreDeDeporte
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

/** Una tarjeta de deporte que se elige como un botón de opción. */
@Composable
private fun TarjetaDeDeporte(
    deporte: Deporte,
    elegido: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val nombre = stringResource(nombreDeDeporte(deporte))
    Column(
        modificador
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.elevada)
            // El que está en uso se marca con un trazo más grueso y en tinta.
            .border(
                width = if (elegido) Trazo.grueso else Trazo.fino,
                color = if (elegido) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
                shape = MaterialTheme.shapes.small,
            )
            .tocable(onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                // The children are merged so accessibility services announce the whole card as a
                // single radio button with its selected state.
                role = Role.RadioButton
                selected = elegido
                // The visible name can be cut to one line with an ellipsis, so the full name is
                // also given here for screen readers.
                contentDescription = nombre
            }
            .padding(
                horizontal = MedidasDeEquipos.aireDeSeccion,
                vertical = MedidasDeEquipos.rellenoDeLaTarjetaDeDeporte,
            ),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLaTarjetaDeDeporte),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DibujoDeDeporte(deporte, MedidasDeEquipos.iconoDeLaTarjetaDeDeporte)
        Text(
            nombre,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}

/**
 * Las muestras oficiales y, si el color elegido no está en la paleta, su propia
 * casilla, seguidas del botón para abrir otro color.
 */
@Composable
fun MuestrasDeColor(
    color: Int,
    alElegir: (Int) -> Unit,
    alAbrirOtroColor: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The label is resolved once and every swatch uses it as the name of the control.
    val etiquetaDelControl = stringResource(R.string.field_color)
    // A colour that matches no palette swatch gets an extra swatch of its own below, so the
    // current choice always shows as selected.
    val esOficial = ColoresDeEquipo.muestraDe(color) != null
    FlowRow(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLasMuestras),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLasMuestras),
    ) {
        // A palette swatch is marked chosen only when its argb equals the current colour exactly.
        ColoresDeEquipo.muestras.forEach { muestra ->
            MuestraDeLaPaleta(
                color = muestra.argb,
                nombre = stringResource(muestra.nombre),
                elegida = muestra.argb == color,
                nombreDelControl = etiquetaDelControl,
                alTocar = { alElegir(muestra.argb) },
            )
        }
        // Un color propio ya guardado muestra su casilla resaltada, para que se vea.
        if (!esOficial) {
            // This swatch is always marked chosen, and tapping it opens the picker, because
            // choosing the same colour again would change nothing.
            MuestraDeLaPaleta(
                color = color,
                nombre = stringResource(R.string.equipos_color_propio),
                elegida = true,
                nombreDelControl = etiquetaDelControl,
                alTocar = alAbrirOtroColor,
            )
        }
        // The picker button always comes last, after the extra swatch when there is one.
        BotonDeOtroColor(alAbrirOtroColor)
    }
}
