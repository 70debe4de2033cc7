package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.colores

// Confirmation dialog for deleting a team, drawn over a scrim that swallows touches.
@Composable
fun DialogoDeBorradoDeEquipo(
    nombreEquipo: String,
    alConfirmar: () -> Unit,
    alCancelar: () -> Unit,
    modificador: Modifier = Modifier
) {
    // The scrim consumes every first touch-down, so taps outside the card never reach whatever is
    // drawn beneath. Tapping the scrim also does not call alCancelar; only the cancel button
    // dismisses.
    Box(
        modifier = modificador
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.45f))
            .pointerInput(Unit) { awaitEachGesture { awaitFirstDown().consume() } },
        contentAlignment = Alignment.Center
    ) {
        // Modifier order matters here: the padding before clip and background sits outside the
        // card as a margin, while the padding after them is inner space inside the card.
        Column(
            modifier = Modifier
                .widthIn(max = MedidasDeEquipos.anchoMaximoDelDialogo)
                .padding(horizontal = MedidasDeEquipos.margen)
                .clip(MaterialTheme.shapes.extraLarge)
                .background(MaterialTheme.colores.tarjeta)
                .padding(
                    start = MedidasDeEquipos.rellenoDelDialogo,
                    top = MedidasDeEquipos.aireEntreSecciones,
                    end = MedidasDeEquipos.rellenoDelDialogo,
                    bottom = MedidasDeEquipos.aireDeLaTarjetaDeDeporte
                ),
            verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLasAccionesDelDialogo),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.equipos_borrar_titulo),
                color = MaterialTheme.colores.tinta,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium
                )
            )
            // This bottom padding adds to the column's spacedBy gap, so the buttons sit further
            // below the text than the title sits above it.
            Text(
                text = stringResource(R.string.equipos_borrar_texto, nombreEquipo),
                modifier = Modifier.padding(bottom = MedidasDeEquipos.aireDeLaTarjetaDeDeporte),
                color = MaterialTheme.colores.atenuado,
                style = MaterialTheme.typography.bodySmall
            )
            // spacedBy with Alignment.End packs the buttons at the trailing edge, keeping their
            // declared order. Cancel comes first and delete is last, nearest the edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    MedidasDeEquipos.aireDeLasAccionesDelDialogo,
                    Alignment.End
                ),
                verticalAlignment = Alignment.Top
            ) {
                BotonDelDialogo(
                    etiqueta = stringResource(R.string.biblioteca_cancelar),
                    fondo = Color.Transparent,
                    contenido = MaterialTheme.colores.tinta,
                    alTocar = alCancelar
                )
                BotonDelDialogo(
                    etiqueta = stringResource(R.string.equipos_borrar),
                    fondo = MaterialTheme.colores.rojo,
                    contenido = MaterialTheme.colores.sobreTinta,
                    alTocar = alConfirmar
                )
            }
        }
    }
}
