/*
 * Shows a single-choice list inside the assistant's sheet. HojaDeOpciones wraps HojaDelAsistente
 * and emits one FilaDeLaOpcion per entry, marking the row whose value equals elegida. Tapping a
 * row only passes that option's value to alElegir. The sheet keeps no selection state of its own,
 * so the caller must update elegida for the mark to move.
 */
package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

/** Hoja para elegir UNA opción dentro del mismo asistente. */
@Composable
fun <T> HojaDeOpciones(
    titulo: String,
    opciones: List<OpcionDeLaHoja<T>>,
    elegida: T?,
    alElegir: (T) -> Unit,
    alCerrar: () -> Unit,
) {
    HojaDelAsistente(titulo = titulo, alCerrar = alCerrar) {
        opciones.forEach { opcion ->
            val alTocarOpcion = remember(alElegir, opcion) { { alElegir(opcion.valor) } }
            // Selection is decided with ==, so duplicate values mark several rows, and a null
            // elegida marks none unless some option value is itself null.
            FilaDeLaOpcion(
                etiqueta = opcion.etiqueta,
                detalle = opcion.detalle,
                elegida = opcion.valor == elegida,
                alTocar = alTocarOpcion,
            )
        }
    }
}

/** Una fila tocable de la hoja. */
@Composable
fun FilaDeLaOpcion(
    etiqueta: String,
    detalle: String?,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The row is at least altoDeLaFilaDeLaHoja tall, even when the detail line is absent.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDeLaFilaDeLaHoja)
            .tocable(onClick = { alTocar() })
            // Se lee como un único botón de opción con su etiqueta y su estado
            .semantics(mergeDescendants = true) {
                contentDescription = etiqueta
                selected = elegida
                role = Role.RadioButton
            }
            .padding(vertical = Espacio.xs),
        horizontalArrangement = Arrangement.spacedBy(MedidaDelAsistente.separacionDeLaHoja),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the text column take the width left over after the mark, so long labels
        // are ellipsized instead of pushing the mark off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = etiqueta,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                color = MaterialTheme.colores.tinta,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The second line is only composed when a detail is given, and a row without one shows
            // just the label.
            detalle?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                    color = MaterialTheme.colores.atenuado,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Only the chosen row gets the trailing mark, and every other row leaves that space to the
        // text column.
        if (elegida) MarcaDeElegida()
    }
}
