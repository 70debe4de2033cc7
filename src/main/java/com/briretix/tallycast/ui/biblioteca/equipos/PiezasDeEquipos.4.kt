package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.componentes.IconoDeChevronDerecha
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.Trazo

@Composable
private fun FilaDeEquipo(
    equipo: EquipoEnLaLista,
    alTocar: () -> Unit,
    conSeparador: Boolean,
) {
    // Resolved during composition because the semantics block cannot call stringResource.
    val nombreAccesible = stringResource(R.string.biblioteca_abrir_equipo, equipo.nombre)
    // Read here because MaterialTheme is only reachable in composition, not inside the drawBehind
    // lambda.
    val separador = MaterialTheme.colores.separador
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = MedidasDeEquipos.altoDeFila)
                .then(
                    if (conSeparador) {
                        // Traza la línea separadora en el borde superior de la fila.
                        Modifier.drawBehind {
                            // This modifier sits before padding, so the line spans the full row
                            // width at y = 0 rather than the padded content area.
                            drawLine(
                                color = separador,
                                start = Offset.Zero,
                                end = Offset(size.width, 0f),
                                strokeWidth = Trazo.fino.toPx(),
                            )
                        }
                    } else {
                        // An empty Modifier keeps the chain unchanged for rows without a
                        // separator.
                        Modifier
                    },
                )
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    // Merging descendants and setting contentDescription makes screen readers
                    // announce the row as one button using this label instead of reading the name,
                    // short mark and icon one by one.
                    role = Role.Button
                    contentDescription = nombreAccesible
                }
                .padding(
                    horizontal = MedidasDeEquipos.margen,
                    vertical = MedidasDeEquipos.aireDeSeccion,
                ),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeFila),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EscudoDeEquipo(
            dibujo = equipo.escudo,
            ancho = MedidasDeEquipos.anchoDelEscudoDeFila,
            alto = MedidasDeEquipos.altoDelEscudoDeFila,
        )
        // weight(1f) gives the name only the leftover width, so a long name ends in an ellipsis
        // while the short mark and arrow stay visible.
        Text(
            text = equipo.nombre,
            style =
                MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Medium,
                ),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        SiglaDeEquipo(nombreCorto = equipo.nombreCorto)
        FlechaDeEquipos()
    }
}

/** Renderiza la marca corta que acompaña al nombre y al escudo del equipo. */
@Composable
fun SiglaDeEquipo(nombreCorto: String) {
    Text(
        text = nombreCorto,
        style =
            MaterialTheme.typography.labelMedium.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.72.sp,
            ),
        color = MaterialTheme.colores.atenuado,
        modifier =
            Modifier
                .clip(MaterialTheme.shapes.extraSmall)
                .background(MaterialTheme.colores.fondo)
                .padding(horizontal = MedidasDeEquipos.aireDeSeccion, vertical = 4.dp),
    )
}

/** Dibuja la flecha atenuada que indica que la fila abre el equipo. */
@Composable
fun FlechaDeEquipos(modificador: Modifier = Modifier) {
    Icon(
        imageVector = IconoDeChevronDerecha,
        contentDescription = null,
        tint = MaterialTheme.colores.atenuado,
        modifier = modificador.size(MedidasDeEquipos.flecha),
    )
}
