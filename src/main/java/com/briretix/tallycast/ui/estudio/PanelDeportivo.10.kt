package com.briretix.tallycast.ui.estudio

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable

// The card that shows one team with its name, its goal count and the buttons to
// subtract or add a goal.

@Composable
private fun TarjetaDeEquipo(
    nombre: String,
    goles: Int,
    dibujo: Bitmap,
    nombreQuitar: String,
    nombreSumar: String,
    alRestar: () -> Unit,
    alSumar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The same padding on both axes keeps the edges of the card even.
    Column(
        modifier = modificador
            .cromo(MaterialTheme.shapes.small, MaterialTheme.colores.tarjeta, MaterialTheme.colores.linea)
            .padding(
                horizontal = MedidasDelEstudio.RELLENO_LATERAL_CHICO,
                vertical = MedidasDelEstudio.RELLENO_LATERAL_CHICO,
            ),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            EscudoDeEquipo(dibujo)
            // weight(1f) lets the name take only the space the goal count leaves. A long name is
            // cut with an ellipsis instead of pushing the count off the card.
            Text(
                text = nombre,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = Espacio.sm),
                color = MaterialTheme.colores.tinta,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                // Un poco menor que el resto de las etiquetas, en una sola
                // línea.
                style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 15.sp),
            )
            Text(
                text = "$goles",
                color = MaterialTheme.colores.tinta,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = MaterialTheme.tipo.cifraDelEquipo,
            )
        }

        // El botón de gol es el protagonista: ancho, con el "+" dentro de
        // un círculo. El de quitar queda chiquito, a su izquierda, así no
        // se confunden.
        Row(horizontalArrangement = Arrangement.spacedBy(Espacio.xs), verticalAlignment = Alignment.Top) {
            // A square of ALTO_DE_ACCION on each side, so it matches the height of the add button
            // next to it.
            Box(
                modifier = Modifier
                    .size(MedidasDelEstudio.ALTO_DE_ACCION)
                    .cromo(MaterialTheme.shapes.small, Color.Transparent)
                    .tocable(escala = 0.97f, onClick = alRestar)
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        // Merging descendants under one Button node makes a screen reader announce
                        // nombreQuitar once. The icon inside passes a null description, so it is
                        // not read on its own.
                        contentDescription = nombreQuitar
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = IconoDeMenos,
                    contentDescription = null,
                    modifier = Modifier.size(Icono.chico),
                    tint = MaterialTheme.colores.atenuado,
                )
            }

            // weight(1f) hands this button all the width the fixed-size subtract square leaves
            // over. Its height matches ALTO_DE_ACCION, so both buttons line up on one row.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(MedidasDelEstudio.ALTO_DE_ACCION)
                    .cromo(MaterialTheme.shapes.small, MaterialTheme.colores.elevada, MaterialTheme.colores.linea2)
                    .tocable(escala = 0.97f, onClick = alSumar)
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        // Same pattern as the subtract button: nombreSumar is what gets announced,
                        // and the circled "+" icon stays silent.
                        contentDescription = nombreSumar
                    },
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 12dp icon centred in a 22dp circle leaves 5dp of tinta around it on each
                // side. If either size changes, keep the icon smaller than the circle.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .background(MaterialTheme.colores.tinta, FormaRedonda),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = IconoDeSumaDelEstudio,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = MaterialTheme.colores.sobreTinta,
                    )
                }
                Text(
                    text = stringResource(R.string.estudio_gol),
                    color = MaterialTheme.colores.tinta,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}
