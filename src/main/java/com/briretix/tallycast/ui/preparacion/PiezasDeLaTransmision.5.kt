package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.auth.EstadoDeCuenta
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores

// Account row of an output: the account state, the connect button when it
// applies, and the optional note below.
@Composable
private fun FilaDeLaCuenta(salida: SalidaDeDestino, alConectar: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Espacio.lg,
                end = Espacio.lg,
                bottom = 16.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        ) {
            // A connected account draws nothing in this row, but the row itself stays in the
            // column, so the note still sits below it.
            when (val cuenta = salida.cuenta) {
                is EstadoDeCuenta.Conectada -> {}
                // The weight lets the text fill the remaining width and keeps any button at the
                // row's end.
                EstadoDeCuenta.Conectando -> LineaDeLaCuenta(
                    texto = stringResource(R.string.cuenta_conectando),
                    modificador = Modifier.weight(1f),
                )
                EstadoDeCuenta.SinConectar -> {
                    LineaDeLaCuenta(
                        texto = stringResource(R.string.cuenta_sin_conectar),
                        modificador = Modifier.weight(1f),
                    )
                    BotonDeLaCuenta(
                        texto = stringResource(R.string.action_connect),
                        alTocar = alConectar,
                    )
                }
                is EstadoDeCuenta.Error -> {
                    // The column takes the weight so both error lines share whatever width the
                    // connect button leaves.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
                    ) {
                        LineaDeLaCuenta(stringResource(R.string.cuenta_error))
                        // A blank reason is skipped, so only the generic error line shows.
                        if (cuenta.motivo.isNotBlank()) {
                            LineaDeLaCuenta(cuenta.motivo)
                        }
                    }
                    BotonDeLaCuenta(
                        texto = stringResource(R.string.action_connect),
                        alTocar = alConectar,
                    )
                }
            }
        }

        // The note shows under every account state, connected included, whenever it is non-null.
        salida.nota?.let { nota -> LineaDeLaCuenta(nota) }
    }
}

@Composable
private fun LineaDeLaCuenta(texto: String, modificador: Modifier = Modifier) {
    // Two lines with an ellipsis keep a long reason or note from stretching the row.
    Text(
        text = texto,
        modifier = modificador,
        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
        color = MaterialTheme.colores.atenuado,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}
