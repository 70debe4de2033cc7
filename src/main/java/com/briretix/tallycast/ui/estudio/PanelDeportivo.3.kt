package com.briretix.tallycast.ui.estudio

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.R
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo

/**
 *  Envía un cambio en el conteo de bolas, con los strikes y outs actuales del estado.
 */
private fun alFijarBolas(
    alFijarCuenta: (bolas: Int, strikes: Int, outs: Int) -> Unit,
    estado: EstadoEstudio,
    cuantas: Int,
) {
    // The callback always takes all three counts. The current strikes and outs are resent
    // unchanged, so only the balls change. cuantas is passed through with no range check.
    alFijarCuenta(cuantas, estado.strikes, estado.outs)
}

/**
 *  Envía un cambio en el conteo de strikes, con las bolas y outs actuales del estado.
 */
private fun alFijarStrikes(
    alFijarCuenta: (bolas: Int, strikes: Int, outs: Int) -> Unit,
    estado: EstadoEstudio,
    cuantos: Int,
) {
    // Same pattern: only strikes change, and bolas and outs are copied from estado.
    alFijarCuenta(estado.bolas, cuantos, estado.outs)
}

/**
 *  Envía un cambio en el conteo de outs, con las bolas y strikes actuales del estado.
 */
private fun alFijarOuts(
    alFijarCuenta: (bolas: Int, strikes: Int, outs: Int) -> Unit,
    estado: EstadoEstudio,
    cuantos: Int,
) {
    // Only outs change here, and bolas and strikes come from estado.
    alFijarCuenta(estado.bolas, estado.strikes, cuantos)
}

// ======================= CONTENIDO: UNA FILA POR EQUIPO  ===========================

/**
 * Una FILA por equipo: escudo, nombre, la marca de "al bate" si le toca batear,
 *  y EN GRANDE a la derecha el numero de CARRERAS.
 * La fila del equipo que batea lleva fondo de tarjeta y borde; la otra queda transparente.
 */
@Composable
private fun FilaDeEquipoDeBeisbol(
    nombre: String,
    carreras: Int,
    batea: Boolean,
    dibujo: Bitmap,
    modificador: Modifier = Modifier,
) {
    // The non-batting row still gets cromo with the same shape, just a transparent fill and no
    // border. Its height is fixed by ALTO_DE_LA_FILA_DEL_BEISBOL, so both rows keep the same size
    // when the batting side changes.
    Row(
        modificador
            .height(MedidasDelEstudio.ALTO_DE_LA_FILA_DEL_BEISBOL)
            .cromo(
                MaterialTheme.shapes.small,
                fondo = if (batea) MaterialTheme.colores.tarjeta else Color.Transparent,
                borde = if (batea) MaterialTheme.colores.linea else null,
            )
            .padding(horizontal = MedidasDelEstudio.RELLENO_LATERAL_CHICO),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EscudoDeEquipo(dibujo)

        // EL NOMBRE —grande, una sola línea, se corta con … si no cabe.
        Text(
            nombre,
            Modifier.weight(1f),
            MaterialTheme.colores.tinta,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 15.sp),
        )

        // LA MARCA DE AL BATE — sólo en la fila del equipo que batea.
        if (batea) {
            // This marker and the run count are measured before the name, because the name has
            // weight(1f). A long name is cut with an ellipsis instead of pushing the runs off the
            // row.
            Text(
                stringResource(R.string.estudio_al_bate),
                color = MaterialTheme.colores.atenuado, maxLines = 1,
                style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 9.sp),
            )
        }

        // EL NUMERO DE CARRERAS — a la derecha, en grande.
        Text(
            carreras.toString(),
            color = MaterialTheme.colores.tinta, textAlign = TextAlign.End, maxLines = 1,
            style = MaterialTheme.tipo.cifraDelEquipo.copy(fontSize = 28.sp),
        )
    }
}
