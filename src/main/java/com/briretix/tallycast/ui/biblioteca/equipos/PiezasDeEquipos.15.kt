package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import com.briretix.tallycast.ui.theme.tocable

/** Acción textual del diálogo de borrado: fondo propio y etiqueta centrada en una sola línea. */
@Composable
private fun BotonDelDialogo(
    etiqueta: String,
    fondo: Color,
    contenido: Color,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val forma = MaterialTheme.shapes.small
    // Order matters: clip precedes background so the fill takes the shape, and padding comes last
    // so the touch area covers the whole box, not just the label.
    Box(
        modifier =
            modificador
                .height(MedidasDeEquipos.altoDelBotonDelDialogo)
                .clip(forma)
                .background(fondo)
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    // Merging descendants exposes the box and its text as one button, announced by
                    // the label.
                    role = Role.Button
                    contentDescription = etiqueta
                }
                .padding(horizontal = MedidasDeEquipos.rellenoDeLaAccionDelDialogo),
        contentAlignment = Alignment.Center,
    ) {
        // Limited to one line because the box height is fixed; a wrapped label would not fit.
        Text(
            etiqueta,
            color = contenido,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
        )
    }
}
