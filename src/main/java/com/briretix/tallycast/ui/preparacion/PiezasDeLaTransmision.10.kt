package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.editableText
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo

/**
 * Campo de texto editable con su rótulo encima.
 *
 * Cada campo lleva su propio cromo (borde, superficie y esquina del sistema).
 * En reposo el borde usa el color de línea y el trazo fino; en foco toma el
 * color de la tinta y el trazo grueso.
 *
 * @param limite Tope de caracteres, cuando lo hay. Si el valor lo excede se
 *  muestra un aviso debajo del campo; el texto no se trunca.
 */
@Composable
fun CampoDeLaPublicacion(
    etiqueta: String,
    valor: String,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
    renglones: Int = 1,
    limite: Int? = null,
) {
    // Si el campo tiene el foco; decide el color y el grosor del borde.
    var enfocado by remember { mutableStateOf(false) }
    // Only a length strictly above the limit counts, so with limite = 100 a 100-character value
    // shows no warning and 101 does. With no limit the warning never appears.
    val excedido = limite != null && valor.length > limite

    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.Medium,
                fontSize = 13.sp,
            ),
            color = MaterialTheme.colores.tinta2,
            maxLines = 1,
        )
        // The border colour and thickness both follow enfocado, which only the inner field's
        // onFocusChanged updates.
        val bordeColor = if (enfocado) {
            MaterialTheme.colores.tinta
        } else {
            MaterialTheme.colores.linea2
        }
        // Only a value of exactly 1 gets the single-line height; any other line count gets the
        // taller description height. Both are minimums, so the box can still grow.
        val altoCampo = if (renglones == 1) {
            MedidaDelAsistente.AltoDelCampo
        } else {
            MedidaDelAsistente.AltoDeLaDescripcion
        }
        // cromo comes before padding, so the border and surface wrap the padded area, and the
        // minimum height includes that padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = altoCampo)
                .cromo(
                    forma = MaterialTheme.shapes.small,
                    fondo = MaterialTheme.colores.elevada,
                    borde = bordeColor,
                    grosor = if (enfocado) Trazo.grueso else Trazo.fino,
                )
                .padding(
                    horizontal = MedidaDelAsistente.RellenoDelCampo,
                    vertical = Espacio.md,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Every edit goes straight to alCambiar, so the limit never blocks or trims typing and
            // only the warning below reacts. Single-line fields show Done on the keyboard;
            // multi-line ones keep the default action.
            BasicTextField(
                value = valor,
                onValueChange = alCambiar,
                maxLines = renglones,
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colores.tinta),
                // El cursor toma el color del texto.
                cursorBrush = SolidColor(MaterialTheme.colores.tinta),
                keyboardOptions = KeyboardOptions(
                    imeAction = if (renglones == 1) ImeAction.Done else ImeAction.Default,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { enfocado = it.isFocused }
                    .semantics(mergeDescendants = false) {
                        // El nombre del campo viene del rótulo de arriba; sin esto
                        // el foco cae sobre el texto mismo y el lector nunca dice
                        // a qué campo entró.
                        contentDescription = etiqueta
                        // Los BasicTextField en Compose agrupan los semantics. Aquí
                        // refrescamos explícitamente el valor para garantizar que
                        // Android Accesibilidad lea el dato actual de la caja de texto libre.
                        editableText = AnnotatedString(valor)
                    },
            )
        }
        // This line appears only when the value is too long, and the column's 8 dp spacing places
        // it below the box.
        if (excedido) {
            Text(
                text = stringResource(R.string.destinos_titulo_aviso),
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                color = MaterialTheme.colores.rojo,
                maxLines = 1,
            )
        }
    }
}
