package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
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
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.componentes.IconoDeSumaFuerte
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

// Footer that sits under the team list, with the button that creates a new team.
@Composable
internal fun PieDeLaLista(alCrearEquipo: () -> Unit, modificador: Modifier = Modifier) {
    Column(
        modifier = modificador
            .fillMaxWidth()
            .background(MaterialTheme.colores.fondo)
            .padding(
                start = MedidasDeEquipos.margen,
                top = MedidasDeEquipos.aireDelPie,
                end = MedidasDeEquipos.margen,
                bottom = MedidasDeEquipos.altoDelPie,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The footer button always shows the plus icon and spans the full width by default.
        BotonPrincipal(
            texto = stringResource(R.string.equipos_nuevo_equipo),
            alTocar = alCrearEquipo,
            conSuma = true,
        )
    }
}

/** El botón principal de esta pantalla: un panel de tinta con el texto en color sobreTinta. */
@Composable
internal fun BotonPrincipal(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    conSuma: Boolean = false,
    anchoCompleto: Boolean = true,
) {
    // Modifier order matters here: clip comes before background and the touch handler, so the ink
    // panel takes the small shape. Horizontal padding comes last, so it only insets the content
    // and the whole panel stays tappable.
    Row(
        modifier = modificador
            .then(if (anchoCompleto) Modifier.fillMaxWidth() else Modifier)
            .height(MedidasDeEquipos.altoDeLaAccion)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.tinta)
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) {
                // The children are merged into one node, so a screen reader announces the label
                // once, as a button.
                role = Role.Button
                contentDescription = texto
            }
            .padding(horizontal = MedidasDeEquipos.rellenoDeLaAccion),
        horizontalArrangement = Arrangement.spacedBy(
            MedidasDeEquipos.aireDeLaTarjetaDeDeporte,
            Alignment.CenterHorizontally,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (conSuma) {
            // The icon has no description of its own, because the merged node already reads out
            // texto.
            Icon(
                imageVector = IconoDeSumaFuerte, contentDescription = null,
                modifier = Modifier.size(MedidasDeEquipos.iconoDelBuscador),
                tint = MaterialTheme.colores.sobreTinta,
            )
        }
        // A single line with an ellipsis keeps long labels from growing the button past
        // altoDeLaAccion.
        Text(
            text = texto,
            color = MaterialTheme.colores.sobreTinta,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold, fontSize = 17.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
