package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

// MARK: — Campo de publicación
//
// Campo de texto de una sola línea con marcador de posición cuando está vacío.

@Composable
private fun CampoDeLaPublicacion(
    titular: String,
    valor: String,
    placeholder: String,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
    teclado: KeyboardType = KeyboardType.Text,
    finDeLinea: @Composable (() -> Unit)? = null,
) {
    // This flag only drives the box's focus styling. It is kept with rememberSaveable so it
    // survives recreation, and onFocusChanged below keeps it current.
    var enfocado by rememberSaveable { mutableStateOf(false) }
    val modificadorDeCampo = modificador
        .fillMaxWidth()
        .height(MedidaDelFormularioDeDestino.altoDelCampo)
        .onFocusChanged { enfocado = it.isFocused }
        .cajaDeCampo(
            esBloqueado = false,
            estaEnFoco = enfocado,
            esErronea = false,
            abajo = MedidaDelFormularioDeDestino.radioDeCampo,
        )

    // Single line matches the fixed field height, so Enter does not add a line.
    BasicTextField(
        value = valor,
        onValueChange = alCambiar,
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colores.ambar),
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colores.tinta),
        keyboardOptions = KeyboardOptions(keyboardType = teclado),
        modifier = modificadorDeCampo,
        decorationBox = { interiorDelCampo ->
            Box(
                Modifier.padding(horizontal = 14.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Only shown while the value is empty, so typing hides it. It is drawn before the
                // inner field, so the field and its cursor sit above it in the Box.
                if (valor.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = MaterialTheme.colores.tintaMenor,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The decoration box must call this exactly once, or no editable text is shown.
                interiorDelCampo()
            }
        },
    )
}

// Fila tocable con un signo de suma y el texto, que se anuncia como botón.
@Composable
fun BotonDeAgregarDestino(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Merging descendants makes the sign and the text read as one button. Clipping before tocable
    // keeps any touch feedback it draws inside the shape.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDelEnlace)
            .clip(MaterialTheme.shapes.small)
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) { role = Role.Button },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DibujoDeSuma()
        // One line with ellipsis, so long text is cut off rather than growing the row.
        Text(
            text = texto,
            color = MaterialTheme.colores.tinta,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}
