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
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

// Labelled value row with a separator, a tappable area and a chevron icon.
@Composable
fun FilaDeLaTarjeta(
    etiqueta: String,
    valor: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val nombre = stringResource(R.string.campo_con_valor, etiqueta, valor)
    Column(modificador.fillMaxWidth()) {
        // Each row draws its own separator above it, so stacked rows get exactly one line between
        // them.
        LineaFinaDelAsistente(color = MaterialTheme.colores.separador)
        // The minimum height keeps the tap target tall even when both texts are short.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = MedidaDelAsistente.altoDeLaFilaDelDestino)
                    .tocable(onClick = { alTocar() })
                    .semantics(mergeDescendants = true) {
                        // This single description replaces the two child texts, so a screen reader
                        // announces the label and value once, as one button, instead of as
                        // separate items.
                        contentDescription = nombre
                        role = Role.Button
                    }
                    .padding(horizontal = Espacio.lg),
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the text column all the width the chevron doesn't use, so a long
            // value ellipsizes and the icon stays pinned at the end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = etiqueta,
                    color = MaterialTheme.colores.atenuado,
                    style =
                        MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    maxLines = 1,
                )
                Text(
                    text = valor,
                    color = MaterialTheme.colores.tinta,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The chevron has no description of its own because the row's merged description
            // already covers it.
            Icon(
                imageVector = IconoDeChevronAbajo,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colores.atenuado,
            )
        }
    }
}
