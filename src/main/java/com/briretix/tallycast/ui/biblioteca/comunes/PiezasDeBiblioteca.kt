/*
 * Provides two shared library pieces: a bordered plain-text secondary button and an error notice
 * for an empty required field. The button is clipped, filled, outlined and made tappable with the
 * small theme shape, and screen readers treat it as one button named by its text.
 */
package com.briretix.tallycast.ui.biblioteca.comunes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

/** Alto del botón de texto plano. */
private val ALTO_DEL_BOTON = 44.dp

/** Respira el texto a ambos lados dentro del borde. */
private val RELLENO_DEL_BOTON = 18.dp

/** Botón secundario de la biblioteca: texto plano con borde. */
@Composable
fun BotonSecundarioDeBiblioteca(texto: String, alTocar: () -> Unit, modificador: Modifier = Modifier) {
    // Order matters here: clip comes before background so the fill takes the small shape, and
    // padding comes last so it only insets the text, while the height, border and touch area span
    // the whole box.
    Box(
        modifier = modificador
            .height(ALTO_DEL_BOTON)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.elevada)
            .border(Trazo.fino, MaterialTheme.colores.linea2, MaterialTheme.shapes.small)
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) {
                // Merging descendants folds the inner Text into this node, so a screen reader
                // announces a single button labelled with the full text.
                role = Role.Button
                contentDescription = texto
            }
            .padding(horizontal = RELLENO_DEL_BOTON),
        contentAlignment = Alignment.Center,
    ) {
        // Keeping the label to one line with an ellipsis fits it inside the fixed 44 dp height,
        // while the semantics above still expose the untruncated text.
        Text(
            text = texto,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Aviso de un campo obligatorio vacío: texto de error. */
@Composable
fun AvisoDeFalta(texto: String, modificador: Modifier = Modifier) {
    // Takes its color from the Material colorScheme error slot rather than the app's own colores
    // palette.
    Text(
        text = texto,
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.error,
        modifier = modificador,
    )
}
