package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.briretix.tallycast.core.Deporte

/** Lays out the sport cards two per row and reports the one the user picks. */
@Composable
fun TarjetasDeDeporte(
    elegido: Deporte,
    alElegir: (Deporte) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Splits the sports into rows of at most two in declaration order, so five sports give rows of
    // 2, 2 and 1.
    val columnas = Deporte.entries.chunked(2)
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
        horizontalAlignment = Alignment.Start,
    ) {
        columnas.forEach { columna ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card takes an equal weight so the pair shares the row evenly, and only the
                // card equal to elegido is marked as chosen.
                columna.forEach { item ->
                    TarjetaDeDeporte(
                        deporte = item,
                        elegido = item == elegido,
                        alTocar = { alElegir(item) },
                        modificador = Modifier.weight(1f),
                    )
                }

                // An odd last row gets an empty slot so its card keeps half the width.
                if (columna.size == 1) Box(modifier = Modifier.weight(1f))
            }
        }
    }
}
