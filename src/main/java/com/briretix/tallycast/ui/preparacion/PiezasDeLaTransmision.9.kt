package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.briretix.tallycast.ui.componentes.IconoDeChevronAbajo
import com.briretix.tallycast.ui.theme.Cromo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tocable

/**
 * Tarjeta tocable con la calidad elegida: etiqueta, valor actual y un chevron.
 * Se anuncia como un botón con la etiqueta y el valor juntos.
 */
@Composable
internal fun TarjetaDeLaCalidad(
    valor: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val etiqueta = stringResource(R.string.destinos_section_quality)
    // Built from the same label shown on screen, so the spoken name always matches the visible
    // text.
    val nombre = stringResource(R.string.campo_con_valor, etiqueta, valor)

    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
                borde = MaterialTheme.colores.linea,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The tap target and the minimum height sit on the row itself, so the whole row responds.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = MedidaDelAsistente.altoDeLaFilaDelDestino)
                .tocable(onClick = { alTocar() })
                .semantics(mergeDescendants = true) {
                    // Merging the children and setting one description makes screen readers
                    // announce the row as a single button reading label and value together, not
                    // three separate nodes.
                    contentDescription = nombre
                    role = Role.Button
                }
                .padding(horizontal = Espacio.lg),
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = etiqueta,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                color = MaterialTheme.colores.atenuado,
                modifier = Modifier,
                maxLines = 1,
            )
            Text(
                text = valor,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Medium,
                ),
                color = MaterialTheme.colores.tinta,
                modifier = Modifier.weight(1f, fill = false),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Icon(
                imageVector = IconoDeChevronAbajo,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colores.atenuado,
            )
        }
    }
}
