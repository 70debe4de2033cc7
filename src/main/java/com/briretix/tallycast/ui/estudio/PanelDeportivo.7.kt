package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable

/**
 * Every action button shares this fixed height.
 */
private val ALTO_DE_LA_JUGADA = 52.dp

/**
 * Un botón del formulario de mando: un rótulo de una sola línea, centrado sobre
 * una superficie elevada con cromo, que responde a las pulsaciones a través de
 * [tocable].
 */
@Composable
private fun AccionDeLaJugada(
    rotulo: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    Box(
        modificador
            .height(ALTO_DE_LA_JUGADA)
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = MaterialTheme.colores.elevada,
                borde = MaterialTheme.colores.linea2,
            )
            .tocable(onClick = { alTocar() }, escala = 0.97f)
            .semantics(mergeDescendants = true) {
                // The merged node exposes the label once, as a button, so a screen reader reads
                // one element instead of the box and its text separately.
                role = Role.Button
                contentDescription = rotulo
            },
        contentAlignment = Alignment.Center,
    ) {
        // The box height is fixed, so maxLines keeps a long label on one line instead of wrapping
        // past the chrome.
        Text(
            rotulo,
            style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 15.sp),
            color = MaterialTheme.colores.tinta, // siempre tinta
            maxLines = 1,
        )
    }
}
