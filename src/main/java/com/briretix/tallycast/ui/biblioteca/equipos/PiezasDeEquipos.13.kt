package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

@Composable
fun BotonDeBorrarDeEquipo(
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // One string serves as both the visible text and the accessibility label, so the two always
    // match.
    val etiqueta = stringResource(R.string.action_delete_team)
    // Clip comes before tocable, so anything drawn after it stays inside the small shape.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeLaAccionSecundaria)
            .clip(MaterialTheme.shapes.small)
            .tocable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // Merged descendants make the box announce as a single button.
                role = Role.Button
                contentDescription = etiqueta
            },
        contentAlignment = Alignment.Center,
    ) {
        // One line only, since the box has a fixed height.
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.rojo,
            maxLines = 1,
        )
    }
}
