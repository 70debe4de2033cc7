package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.componentes.IconoDeVolver
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

/**
 * Barra superior de la biblioteca de equipos: título de sección con un botón de regreso
 * opcional.
 */
@Composable
internal fun BarraDeEquipos(
    titulo: String,
    alVolver: (() -> Unit)? = null,
    modificador: Modifier = Modifier,
) {
    Row(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeLaBarra),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Without a callback no back target is drawn, so the title starts at the row's edge plus
        // its padding.
        if (alVolver != null) {
            // Read here because stringResource is composable and cannot be called inside the
            // semantics block below.
            val textoVolver = stringResource(R.string.biblioteca_volver)
            Box(
                modifier = Modifier
                    .size(MedidasDeEquipos.altoDeLaAccionSecundaria)
                    .tocable(onClick = alVolver)
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = textoVolver
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = IconoDeVolver,
                    contentDescription = null,
                    modifier = Modifier.size(MedidasDeEquipos.iconoDeLaAccion),
                    tint = MaterialTheme.colores.tinta,
                )
            }
        }
        Text(
            text = titulo,
            modifier = Modifier
                .weight(1f)
                .padding(start = MedidasDeEquipos.rellenoDeLaBarra),
            color = MaterialTheme.colores.tinta,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

/**
 * Draws the sport's icon as a square of side lado, with no content description.
 */
@Composable
internal fun DibujoDeDeporte(
    deporte: Deporte,
    lado: Dp,
    modificador: Modifier = Modifier,
) {
    // With no else branch, a new Deporte value will not compile until it is mapped to a drawable
    // here.
    val icono = when (deporte) {
        Deporte.FUTBOL -> R.drawable.ic_deporte_futbol
        Deporte.BEISBOL -> R.drawable.ic_deporte_beisbol
    }
    Image(
        painter = painterResource(icono),
        contentDescription = null,
        modifier = modificador.size(lado),
    )
}
