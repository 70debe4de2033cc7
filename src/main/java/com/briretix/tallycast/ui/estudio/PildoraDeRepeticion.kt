/*
 * Draws the on-air replay badge: a row with a status dot and the badge label, both in
 * TINTA_DE_LA_PILDORA over the Acento.repeticion background.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Acento
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo

/** Tinta sobre el acento de la repetición. */
private val TINTA_DE_LA_PILDORA = Color(0xFF161616)

/** La pastilla que avisa en pantalla que la repetición está al aire. */
@Composable
fun PildoraDeRepeticion(modificador: Modifier = Modifier) {
    // The caller's modifier comes before cromo and padding, so any size or position the caller
    // sets wraps the coloured background, and the padding stays inside it.
    Row(
        modificador
            .cromo(MaterialTheme.shapes.small, Acento.repeticion)
            .padding(horizontal = Espacio.md, vertical = Espacio.xs),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot and the text share one fixed ink, so the badge looks the same whatever the
        // theme's colours are.
        PuntoDeEstado(TINTA_DE_LA_PILDORA)
        Text(
            stringResource(R.string.badge_repeticion),
            color = TINTA_DE_LA_PILDORA,
            style = MaterialTheme.tipo.marcaDeLaRepeticion,
            maxLines = 1,
        )
    }
}
