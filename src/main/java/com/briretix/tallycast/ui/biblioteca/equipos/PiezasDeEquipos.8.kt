package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.font.FontWeight
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

// Secondary button used for equipment actions: it draws a bordered,
// clipped box with a tappable, semantically labelled single-line title text.
@Composable
fun BotonSecundarioDeEquipos(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Keyed on alTocar so the wrapper is rebuilt only when the callback changes, keeping the
    // onClick passed to tocable stable across recompositions.
    val accionAlTocar = remember(alTocar) { { alTocar() } }
    // Rebuilt only when texto changes; role and description are merged with the child Text so the
    // box reads as one labelled button.
    val semanticaDelBoton = remember<SemanticsPropertyReceiver.() -> Unit>(texto) {
        {
            role = Role.Button
            contentDescription = texto
        }
    }
    // Clip comes before background and tocable so both follow the small shape; padding comes last
    // so the tappable, bordered area includes it.
    Box(
        modificador
            .height(MedidasDeEquipos.altoDeLaAccionSecundaria)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.elevada)
            .border(Trazo.fino, MaterialTheme.colores.linea2, MaterialTheme.shapes.small)
            .tocable(onClick = accionAlTocar)
            .semantics(mergeDescendants = true, properties = semanticaDelBoton)
            .padding(horizontal = MedidasDeEquipos.rellenoDeLaAccion),
        contentAlignment = Alignment.Center,
    ) {
        // The box has a fixed height, so the title stays on one line instead of wrapping.
        Text(
            texto,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
        )
    }
}
