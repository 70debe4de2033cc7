package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.componentes.IconoDeLupa
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores

/** Campo de búsqueda de equipos; muestra la pista mientras el valor está vacío. */
@Composable
fun BuscadorDeEquipos(
    valor: String,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The same string serves as the visible hint and the field's accessibility label.
    val pista = stringResource(R.string.equipos_buscar)
    Row(
        modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDelBuscador)
            .clip(CircleShape)
            .background(MaterialTheme.colores.elevada)
            .border(Trazo.fino, MaterialTheme.colores.linea2, CircleShape)
            .padding(horizontal = MedidasDeEquipos.rellenoDelBuscador),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The magnifier is decorative. The field carries the description, so screen readers don't
        // announce the label twice.
        Icon(
            imageVector = IconoDeLupa,
            contentDescription = null,
            modifier = Modifier.size(MedidasDeEquipos.iconoDelBuscador),
            tint = MaterialTheme.colores.atenuado,
        )
        // The weight gives the field all the width left after the icon and spacing.
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The hint sits under the field in the same Box and is drawn only while the value is
            // empty, so it disappears with the first character and never takes taps meant for the
            // field.
            if (valor.isEmpty()) {
                Text(
                    text = pista,
                    color = MaterialTheme.colores.atenuado,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The decoration box only draws the inner field, so the hint above is the field's only
            // placeholder. The semantics label keeps the field named for accessibility even after
            // the hint is gone.
            BasicTextField(
                value = valor,
                onValueChange = alCambiar,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = pista },
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colores.tinta),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Search,
                ),
                singleLine = true,
                cursorBrush = SolidColor(MaterialTheme.colores.tinta),
                decorationBox = { campo -> campo() },
            )
        }
    }
}

/** Texto mostrado cuando la búsqueda no da resultados. */
@Composable
fun TextoDeListaVacia(modificador: Modifier = Modifier) {
    val sinResultados = stringResource(R.string.equipos_sin_resultados)
    Text(
        text = sinResultados,
        modifier = modificador
            .fillMaxWidth()
            .padding(horizontal = MedidasDeEquipos.aireDeSeccion, vertical = MedidasDeEquipos.margen),
        color = MaterialTheme.colores.atenuado,
        style = MaterialTheme.typography.bodySmall,
    )
}
