package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.briretix.tallycast.R
import com.briretix.tallycast.estudio.RelojDelPartido
import com.briretix.tallycast.ui.theme.Espacio

// The period picker of the sports panel: a header with a close button and a list of
// period options, laid out in a column or a row depending on orientation.

@Composable
private fun ElegirElPeriodo(
    reloj: RelojDelPartido,
    horizontal: Boolean,
    alCerrar: () -> Unit,
    alElegir: (Int) -> Unit,
) {
    CabeceraDelPanel(stringResource(R.string.estudio_periodo)) { CerrarElPanel(alCerrar) }
    if (horizontal) {
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.xs)) {
            // Selection matches by label rather than index, so repeated labels would all show as
            // selected, while alElegir still gets the position. Keying remember on alElegir and i
            // keeps each click lambda stable across recompositions.
            reloj.periodos.forEachIndexed { i, s ->
                OpcionDelPanel(
                    texto = s,
                    seleccionado = s == reloj.periodo,
                    alPulsar = remember(alElegir, i) { { alElegir(i) } },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    } else {
        // Without horizontal, every option takes weight 1f, so four periods each get a quarter of
        // the row.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            verticalAlignment = Alignment.Top,
        ) {
            reloj.periodos.forEachIndexed { i, s ->
                OpcionDelPanel(
                    texto = s,
                    seleccionado = s == reloj.periodo,
                    alPulsar = remember(alElegir, i) { { alElegir(i) } },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
