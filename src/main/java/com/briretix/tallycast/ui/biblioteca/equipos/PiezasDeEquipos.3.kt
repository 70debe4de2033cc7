package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.preparacion.nombreDeDeporte
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores

/*
 * El bloque de equipos de «Mis equipos».
 *
 *  - El conmutador Por equipo / Por deporte y sus dos aspectos.
 *  - La fila de equipo: letra digital rellena del color, nombre y seña.
 *  - El encabezado de grupo y la tarjeta que contiene a sus equipos.
 *  - La hoja de un equipo, con su caja de edición.
 */


@Composable
fun EncabezadoDeGrupo(
    deporte: Deporte,
    cuenta: String,
    modificador: Modifier = Modifier,
) {
    // SpaceBetween puts the sport on the left and the count against the right edge.
    Row(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DibujoDeDeporte(deporte, MedidasDeEquipos.iconoDelGrupo)
            Text(
                stringResource(nombreDeDeporte(deporte)),
                style = MaterialTheme.typography.titleSmall.copy(
                    fontWeight = FontWeight.Medium,
                    fontSize = 15.sp,
                ),
                color = MaterialTheme.colores.tinta,
            )
        }
        // The count is shown exactly as passed in.
        Text(
            cuenta,
            style = MaterialTheme.typography.bodySmall.copy(
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
            ),
            color = MaterialTheme.colores.atenuado,
        )
    }
}
/**
 * One card holding every team of a group.
 */
@Composable
fun TarjetaDeGrupo(
    equipos: List<EquipoEnLaLista>,
    alAbrirEquipo: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Clipping before the background keeps the fill inside the rounded corners, and the border
    // uses the same shape so the two outlines match.
    Column(
        modificador
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.tarjeta)
            .border(Trazo.fino, MaterialTheme.colores.linea, MaterialTheme.shapes.small),
    ) {
        // Only rows after the first get a separator, so lines fall between rows and never above
        // the first one. An empty list leaves just the bordered, empty card.
        equipos.forEachIndexed { i, equipo ->
            FilaDeEquipo(equipo, alTocar = { alTocarEquipo(alAbrirEquipo, equipo) }, conSeparador = i > 0)
        }
    }
}
