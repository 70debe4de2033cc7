/*
 * Provides the studio's modal dialog shell and its buttons. VeloDelDialogo wraps a Dialog, sends
 * its dismiss requests to alCancelar, and places the caller's column content in a card at most 420
 * dp wide. AccionDelDialogo is the button used inside it; it dims and stops responding when activa
 * is false.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.briretix.tallycast.ui.theme.Elevacion
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.Opacidad
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/**
 * El velo de los diálogos del estudio: oscurece la pantalla y muestra encima una tarjeta con el
 * [contenido]. Tocar fuera o volver atrás llama a [alCancelar].
 */
@Composable
internal fun VeloDelDialogo(
    alCancelar: () -> Unit,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    // onDismissRequest only reports the request; the dialog stays on screen until the caller stops
    // composing VeloDelDialogo.
    Dialog(onDismissRequest = alCancelar) {
        val forma = MaterialTheme.shapes.large
        // The shadow comes before cromo and uses the same shape, so it follows the card's outline.
        // widthIn caps the width without stopping narrow screens from shrinking it.
        Column(
            Modifier
                .widthIn(max = 420.dp)
                .shadow(Elevacion.alta, forma)
                .cromo(forma, MaterialTheme.colores.fondo)
                .padding(Espacio.xl),
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            content = contenido,
        )
    }
}

/**
 * Un botón del diálogo: el [texto] sobre su [fondo] con [tintaFondo] y [borde]. Inactivo se ve
 * apagado y no responde.
 */
@Composable
internal fun AccionDelDialogo(
    texto: String,
    fondo: Color,
    tintaFondo: Color,
    borde: Color?,
    alTocar: () -> Unit,
    activa: Boolean = true,
) {
    // heightIn keeps the button at least 44 dp tall, whatever the text size.
    Box(
        Modifier
            .heightIn(min = 44.dp)
            .alpha(if (activa) Opacidad.plena else Opacidad.apagada)
            .cromo(MaterialTheme.shapes.small, fondo, borde)
            .tocable(activa, escala = ESCALA_DEL_ESTUDIO, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = texto
                // disabled() makes screen readers announce the button as unavailable, matching its
                // dimmed look.
                if (!activa) disabled()
            }
            .padding(horizontal = Espacio.lg),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            texto,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = tintaFondo,
            maxLines = 1,
        )
    }
}
