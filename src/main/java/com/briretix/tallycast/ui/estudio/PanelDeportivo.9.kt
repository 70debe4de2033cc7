package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Lado
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.ui.theme.Espacio

// ─────────────────────────────────────────────────────────────────────────────
//  PANEL DE FÚTBOL
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun PanelDeFutbol(
    estado: EstadoEstudio,
    horizontal: Boolean,
    alSumarGol: (Lado) -> Unit,
    alRestarGol: (Lado) -> Unit,
    alCorrerODetener: () -> Unit,
    alAbrirPeriodo: () -> Unit,
    alAbrirTiempo: () -> Unit,
    alFijarElTiempo: (Int) -> Unit,
) {
    // Horizontal: tarjetas apiladas y el reloj abajo del todo.
    // Vertical: tarjetas lado a lado y el reloj debajo.
    val unoContenido = @Composable { modificador: Modifier ->
        TarjetaDeEquipo(
            equipo = estado.equipo1,
            marcador = estado.marcador1,
            escudo = estado.escudoLocal,
            descRestar = stringResource(R.string.cd_restar_gol, estado.equipo1),
            descSumar = stringResource(R.string.cd_gol_local, estado.equipo1),
            alRestar = remember(alRestarGol) { { alRestarGol(Lado.UNO) } },
            alSumar = remember(alSumarGol) { { alSumarGol(Lado.UNO) } },
            modifier = modificador,
        )
    }
    // Same card as the first team but bound to Lado.DOS. Each remember is keyed on its callback,
    // so the card keeps the same lambda across recompositions until the caller passes a new
    // callback.
    val dosContenido = @Composable { modificador: Modifier ->
        TarjetaDeEquipo(
            equipo = estado.equipo2,
            marcador = estado.marcador2,
            escudo = estado.escudoVisitante,
            descRestar = stringResource(R.string.cd_restar_gol, estado.equipo2),
            descSumar = stringResource(R.string.cd_gol_local, estado.equipo2),
            alRestar = remember(alRestarGol) { { alRestarGol(Lado.DOS) } },
            alSumar = remember(alSumarGol) { { alSumarGol(Lado.DOS) } },
            modifier = modificador,
        )
    }
    if (horizontal) {
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            unoContenido(Modifier.fillMaxWidth())
            dosContenido(Modifier.fillMaxWidth())
            // Takes whatever height the parent leaves after the cards, pushing the clock row to
            // the bottom; with no leftover height it collapses to zero.
            Spacer(Modifier.weight(1f))
            // Compact because in this layout the clock shares the column with both stacked cards.
            FilaDelReloj(
                reloj = estado.reloj,
                compacta = true,
                alCorrerODetener = alCorrerODetener,
                alAbrirPeriodo = alAbrirPeriodo,
                alAbrirTiempo = alAbrirTiempo,
                alFijarElTiempo = alFijarElTiempo,
            )
        }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Espacio.sm)) {
                // Equal weights split the row evenly: each card gets (row width − Espacio.sm) / 2.
                // Team one always comes first, on the left.
                unoContenido(Modifier.weight(1f))
                dosContenido(Modifier.weight(1f))
            }
            FilaDelReloj(
                reloj = estado.reloj,
                compacta = false,
                alCorrerODetener = alCorrerODetener,
                alAbrirPeriodo = alAbrirPeriodo,
                alAbrirTiempo = alAbrirTiempo,
                alFijarElTiempo = alFijarElTiempo,
            )
        }
    }
}
