/*
 * Shows the dialog for a destination address that cannot be used on air: a fixed title, the
 * caller's body text and two buttons aligned to the end, all inside VeloDelDialogo. alCancelar is
 * wired both to the veil and to the cancel button, so every way out except the review button
 * closes without going on air.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores

/**
 * El aviso de que la dirección de un destino no sirve para salir al aire: el [cuerpo] dice cuál y
 * por qué; [alRevisarLaDireccion] lleva a corregirla y [alCancelar] cierra sin salir.
 */
@Composable
fun DialogoDeDireccionInvalida(
    cuerpo: String,
    alRevisarLaDireccion: () -> Unit,
    alCancelar: () -> Unit,
) {
    VeloDelDialogo(alCancelar = alCancelar) {
        Text(
            text = stringResource(R.string.pulido_dialogo_direccion_titulo),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colores.tinta,
        )
        Text(
            text = cuerpo,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colores.atenuado,
        )
        // spacedBy with Alignment.End packs the buttons against the right edge, with xs between
        // them.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = Espacio.sm),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs, Alignment.End),
        ) {
            // Cancel gets the background fill, ink text and the linea2 colour as its fourth
            // argument. The review action is filled with ink, passes null there, and comes last so
            // it sits at the far end.
            AccionDelDialogo(stringResource(R.string.pulido_dialogo_cancelar), MaterialTheme.colores.fondo, MaterialTheme.colores.tinta, MaterialTheme.colores.linea2, alCancelar)
            AccionDelDialogo(stringResource(R.string.pulido_dialogo_direccion_accion), MaterialTheme.colores.tinta, MaterialTheme.colores.sobreTinta, null, alRevisarLaDireccion)
        }
    }
}
