package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores

/**
 * Campo de texto de una sola línea con su rótulo encima.
 *
 * [mayusculas] pide `KeyboardCapitalization.Characters` al teclado y pasa lo escrito a
 * mayúsculas; [centrado] acomoda el texto en el centro horizontal.
 * [largoMaximo], cuando se indica, recorta lo escrito al cambiar.
 */
@Composable
fun CampoDeTexto(
    rotulo: Int,
    valor: String,
    alCambiar: (String) -> Unit,
    pista: String = "",
    centrado: Boolean = false,
    mayusculas: Boolean = false,
    largoMaximo: Int? = null,
    modificador: Modifier = Modifier,
) {
    val rotuloTexto = stringResource(rotulo)
    Column(
        modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDelRotulo),
    ) {
        Text(
            rotuloTexto,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.tinta2,
        )
        // The clip comes before the background so the fill follows the rounded shape. The padding
        // comes last, so it insets the content inside the border.
        Box(
            Modifier
                .fillMaxWidth()
                .height(MedidasDeEquipos.altoDelCampo)
                .clip(MaterialTheme.shapes.small)
                .background(MaterialTheme.colores.elevada)
                .border(Trazo.fino, MaterialTheme.colores.linea2, MaterialTheme.shapes.small)
                .padding(horizontal = MedidasDeEquipos.rellenoDelCampo),
            contentAlignment = if (centrado) Alignment.Center else Alignment.CenterStart,
        ) {
            // Hint and field share one style so the hint lines up with the typed text.
            val estiloDelCuerpo = MaterialTheme.typography.titleMedium
            // The hint is drawn in the same Box, under the field, because decorationBox adds
            // nothing. It shows only while the value is empty and a hint exists.
            if (valor.isEmpty() && pista.isNotEmpty()) {
                Text(pista, style = estiloDelCuerpo, color = MaterialTheme.colores.atenuado2,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            }
            // The field shows only `valor`, so the caller must feed the text passed to alCambiar
            // back in as `valor`, or typing is lost. largoMaximo must not be negative, since
            // `take` throws on a negative count; zero always yields an empty string.
            BasicTextField(
                value = valor,
                onValueChange = { escrito ->
                    var texto = if (largoMaximo != null) escrito.take(largoMaximo) else escrito
                    if (mayusculas) texto = texto.uppercase()
                    alCambiar(texto)
                },
                modifier = Modifier.fillMaxWidth().semantics {
                    // Screen readers hear the label together with the current value, for example
                    // "Name: Lions", or only the label while empty.
                    contentDescription =
                        if (valor.isEmpty()) rotuloTexto else "$rotuloTexto: $valor"
                },
                textStyle = estiloDelCuerpo.copy(
                    color = MaterialTheme.colores.tinta,
                    fontWeight = if (mayusculas) FontWeight.SemiBold else FontWeight.Normal,
                    letterSpacing = if (mayusculas) 1.sp else 0.sp,
                    textAlign = if (centrado) TextAlign.Center else TextAlign.Start,
                ),
                keyboardOptions = KeyboardOptions(
                    capitalization = if (mayusculas) KeyboardCapitalization.Characters
                    else KeyboardCapitalization.Words,
                    imeAction = ImeAction.Done,
                ),
                singleLine = true,
                cursorBrush = SolidColor(MaterialTheme.colores.tinta),
                decorationBox = { campo -> campo() },
            )
        }
    }
}
