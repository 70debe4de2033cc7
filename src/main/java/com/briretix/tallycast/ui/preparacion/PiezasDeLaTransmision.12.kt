package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.editableText
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo

// Campo de una sola línea para la dirección del servidor de destino; muestra la pista mientras está vacío
// y resalta el borde en rojo (trazo grueso) cuando la dirección es inválida.
@Composable
fun CampoDeLaDireccionDelAsistente(
    valor: String,
    invalida: Boolean,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The hint is resolved once here. It serves both as the visible placeholder and as the
    // accessibility text.
    val pista = stringResource(R.string.destination_server_hint)
    // Height is a minimum, not fixed, so larger text can still expand the box.
    Box(
        modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDeLaDireccion)
            .cromo(
                MaterialTheme.shapes.small,
                MaterialTheme.colores.fondo,
                if (invalida) MaterialTheme.colores.rojo else MaterialTheme.colores.linea2,
                if (invalida) Trazo.grueso else Trazo.fino,
            )
            .padding(horizontal = MedidaDelAsistente.rellenoDelCampo),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint appears only while the value is empty and disappears on the first character
        // typed.
        if (valor.isEmpty()) {
            // One line with an ellipsis keeps a long hint from growing the box beyond the
            // single-line field.
            Text(
                pista,
                color = MaterialTheme.colores.atenuado,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The decoration box only draws the inner field, so the hint comes from the Text sibling
        // above. Because that sibling is declared first, it is drawn underneath the field.
        BasicTextField(
            value = valor,
            onValueChange = alCambiar,
            // Con el campo vacío, la accesibilidad lee la pista en lugar de un texto vacío.
            modifier = Modifier.fillMaxWidth().semantics {
                editableText = AnnotatedString(valor.ifEmpty { pista })
            },
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colores.tinta),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colores.tinta),
            decorationBox = { campoInterno -> campoInterno() },
        )
    }
}
