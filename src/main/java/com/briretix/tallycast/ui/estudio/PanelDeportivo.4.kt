package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable

// Entry button of the sports panel: shows the arrow and name of the half together with
// the entry number, and calls alTocar when tapped.
@Composable
private fun BotonDeLaEntrada(entrada: Int, mitad: Mitad, alTocar: () -> Unit) {
    // Only ALTA gets the up arrow and alta name; any other half shows the baja ones.
    val flecha = if (mitad == Mitad.ALTA) "▲" else "▼"
    val nombreDeLaMitad = if (mitad == Mitad.ALTA) {
        stringResource(R.string.estudio_mitad_alta)
    } else {
        stringResource(R.string.estudio_mitad_baja)
    }
    val nombreDelBoton = stringResource(R.string.cd_elegir_entrada)
    val forma = MaterialTheme.shapes.small
    val relleno = MaterialTheme.colores.elevada
    val borde = MaterialTheme.colores.linea2
    // Size and cromo come before the padding, so the padding insets only the content inside the
    // fixed height.
    val botonCromado = Modifier
        .fillMaxWidth()
        .height(ALTO_DE_LA_JUGADA)
        .cromo(forma, relleno, borde)
    Row(
        modifier = botonCromado
            .tocable(escala = 0.97f, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                // Merging descendants makes the row one button for accessibility, read as
                // nombreDelBoton rather than as two separate texts.
                role = Role.Button
                contentDescription = nombreDelBoton
            }
            .padding(horizontal = MedidasDelEstudio.RELLENO_LATERAL_CHICO),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes weight(1f), so it gets the width left after the chevron and is cut with
        // an ellipsis on one line, keeping the chevron visible. For example, entrada 3 with ALTA
        // reads "▲ <alta name> 3ª".
        Text(
            text = "$flecha $nombreDeLaMitad ${entrada}ª",
            color = MaterialTheme.colores.tinta,
            style = MaterialTheme.tipo.rotuloDeLaEscena,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = "⌄",
            color = MaterialTheme.colores.atenuado,
            style = MaterialTheme.tipo.rotuloDeLaEscena,
            maxLines = 1,
        )
    }
}
