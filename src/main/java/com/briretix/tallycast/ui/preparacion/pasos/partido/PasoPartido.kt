/*
 * Draws the match step of the setup wizard as a column with a header row and the match card. Data
 * comes in from ModeloDePartido and user events go out through three callbacks from
 * AccionesDelAsistente, so the composable holds no state of its own.
 */
package com.briretix.tallycast.ui.preparacion.pasos.partido

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.preparacion.AccionesDelAsistente
import com.briretix.tallycast.ui.preparacion.BadgeDeDeporte
import com.briretix.tallycast.ui.preparacion.ModeloDePartido
import com.briretix.tallycast.ui.preparacion.RotuloDeSeccion
import com.briretix.tallycast.ui.preparacion.TarjetaDelPartido
import com.briretix.tallycast.ui.theme.Espacio

/**
 * Paso del asistente: el partido — los dos equipos, el intercambio de lados y su
 * deporte.
 */
@Composable
fun PasoPartido(
    modelo: ModeloDePartido,
    acciones: AccionesDelAsistente,
    modificador: Modifier = Modifier,
) {
    // The caller's modifier is applied only to this outer column, while the inner rows start from
    // a fresh Modifier.
    Column(
        modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.xl),
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Equipos del partido + intercambio de lados ────────────────────────
        Column(
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween pins the label left and the badge right, and with no badge the label
            // sits alone at the start.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RotuloDeSeccion(stringResource(R.string.asistente_partido_seccion_equipos))
                // A null deporte shows no badge.
                modelo.deporte?.let { BadgeDeDeporte(it) }
            }
            // These arguments are positional, so their order must match TarjetaDelPartido's
            // parameters.
            TarjetaDelPartido(
                modelo.local,
                modelo.visitante,
                acciones.alAbrirHojaDeEquipos,
                acciones.alQuitarEquipo,
                acciones.alInvertirElPartido,
            )
        }
    }
}
