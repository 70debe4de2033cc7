/*
 * Asks for confirmation before ending the broadcast, using the same veil, title, body and
 * two-button layout as the other studio dialogs. Only the stop button calls alBajar. Closing the
 * veil and the cancel button both call alSeguir.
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
import com.briretix.tallycast.ui.theme.estado

/**
 * La confirmación antes de terminar la emisión: [alBajar] la corta en todos los destinos y
 * [alSeguir] deja todo como estaba.
 */
@Composable
fun DialogoDeParada(alBajar: () -> Unit, alSeguir: () -> Unit) {
    // The veil's cancel goes to alSeguir, so dismissing the dialog in any way keeps the broadcast
    // running.
    VeloDelDialogo(alCancelar = alSeguir) {
        Text(
            text = stringResource(R.string.estudio_terminar_titulo),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colores.tinta,
        )
        Text(
            text = stringResource(R.string.estudio_terminar_cuerpo),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colores.atenuado,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = Espacio.sm),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs, Alignment.End),
        ) {
            // The cancel label reuses the clock dialog's cancel string. The stop button is filled
            // with the on-air status colour instead of ink, so it stands out as the action that
            // ends the broadcast.
            AccionDelDialogo(stringResource(R.string.estudio_reloj_cancelar), MaterialTheme.colores.fondo, MaterialTheme.colores.tinta, MaterialTheme.colores.linea2, alSeguir)
            AccionDelDialogo(stringResource(R.string.estudio_terminar), MaterialTheme.estado.alAire, MaterialTheme.colores.sobreTinta, null, alBajar)
        }
    }
}
