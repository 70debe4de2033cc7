package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.preparacion.nombreDeDeporte
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

// Horizontally scrolling row with one selectable chip per sport; a chip without a sport means "all".
@Composable
fun ChipsDeDeporte(
    chips: List<ChipDeDeporte>,
    elegido: Deporte?,
    alElegir: (Deporte?) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The row scrolls sideways so chips can overflow the screen width instead of wrapping.
    Row(
        modificador
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireEntreChips),
        verticalAlignment = Alignment.Top,
    ) {
        // A chip is selected when its sport equals the chosen one, so the "all" chip (null sport)
        // lights up exactly when no sport is chosen. Duplicate sports would all show as selected.
        chips.forEach { chip ->
            val sel = chip.deporte == elegido
            // Merged semantics make the icon and label read as a single button. The tap passes the
            // chip's sport, which is null for "all".
            Row(
                Modifier
                    .height(MedidasDeEquipos.altoDelChip)
                    .clip(CircleShape)
                    .background(if (sel) MaterialTheme.colores.tinta else MaterialTheme.colores.elevada)
                    .border(
                        Trazo.fino,
                        if (sel) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
                        CircleShape,
                    )
                    .tocable { alElegir(chip.deporte) }
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        // This exposes the selected state to accessibility services, not just the
                        // colour change.
                        selected = sel
                    }
                    .padding(horizontal = MedidasDeEquipos.rellenoDelChip),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
            ) {
                // Only sport chips get an icon; the "all" chip shows text alone.
                chip.deporte?.let { DibujoDeDeporte(it, MedidasDeEquipos.iconoDelChip) }
                val texto = chip.deporte?.let { stringResource(nombreDeDeporte(it)) } ?: stringResource(R.string.equipos_filtro_todos)
                // One line keeps the label inside the fixed chip height. The ink colour flips so
                // it stays readable on the filled chip.
                Text(
                    texto,
                    color = if (sel) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                )
            }
        }
    }
}
