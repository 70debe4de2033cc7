/*
 * Renders a one-row summary bar for the studio state: a status dot, a one-line score summary and a
 * pill-shaped button that calls alMostrar. Every value is derived from EstadoEstudio on each
 * composition, and nothing is remembered between recompositions. The horizontal flag only changes
 * the outer padding.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.estudio.Aire
import com.briretix.tallycast.estudio.EstadoDelAire
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.ui.theme.Acento
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.estado
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/** Barra compacta del estudio: resume el marcador y ofrece volver a mostrar los controles. */
@Composable
fun BarraCompacta(
    estado: EstadoEstudio,
    horizontal: Boolean,
    alMostrar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Replay is checked first by both the dot color and the summary, so it overrides the live and
    // sport-specific cases.
    val enRepeticion = estado.aire is Aire.EnRepeticion
    // Both conditions must hold: emitting while not EN_VIVO, or EN_VIVO while not emitting, falls
    // through to the dimmed color.
    val alAire = estado.emitiendo && estado.estadoDelAire == EstadoDelAire.EN_VIVO
    // The first true branch wins, so a replay during a live broadcast still shows the replay
    // accent.
    val punto = when {
        enRepeticion -> Acento.repeticion
        alAire -> MaterialTheme.estado.alAire
        else -> MaterialTheme.colores.atenuado2
    }
    // This is resolved on every composition but used only in the baseball summary. Any Mitad other
    // than ALTA reads as the low half.
    val mitad = stringResource(
        if (estado.mitad == Mitad.ALTA) R.string.estudio_mitad_alta
        else R.string.estudio_mitad_baja
    )
    // Baseball puts team 2 and its score first, then ends with the half and inning. For example,
    // equipo2=B, marcador2=3, marcador1=2, equipo1=A and entrada=7 give "B 3 – 2 A · <half> 7ª".
    // Other sports put team 1 first and end with the clock text.
    val resumen = if (enRepeticion) {
        stringResource(R.string.aire_repeticion)
    } else if (estado.deporte == Deporte.BEISBOL) {
        "${estado.equipo2} ${estado.marcador2} – ${estado.marcador1} ${estado.equipo1} · " +
            "$mitad ${estado.entrada}ª"
    } else {
        "${estado.equipo1} ${estado.marcador1} – ${estado.marcador2} ${estado.equipo2} · " +
            estado.reloj.texto
    }
    // One string serves as both the button label and its accessibility description.
    val mostrar = stringResource(R.string.estudio_mostrar_controles)

    // The padding before cromo acts as an outer margin. The padding after it sits inside the
    // background, with extra room at the start for the dot.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        modifier = modificador
            .fillMaxWidth()
            .padding(if (horizontal) Espacio.sm else Espacio.md)
            .cromo(MaterialTheme.shapes.small, MaterialTheme.colores.fondo)
            .padding(
                start = Espacio.lg,
                end = Espacio.sm,
                top = Espacio.sm,
                bottom = Espacio.sm,
            ),
    ) {
        PuntoDeEstado(punto)
        // weight(1f) gives the summary all remaining width, so a long summary ellipsizes on one
        // line instead of squeezing the button.
        Text(
            text = resumen,
            style = MaterialTheme.tipo.tituloDelPanel,
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The pill has a fixed 40dp height. Because the horizontal padding comes after tocable, it
        // lies inside the touch area.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .height(40.dp)
                .cromo(MaterialTheme.shapes.small, MaterialTheme.colores.tinta)
                .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alMostrar() })
                .semantics(mergeDescendants = true) {
                    // mergeDescendants combines the pill and its label into one accessibility
                    // node, announced as a button.
                    role = androidx.compose.ui.semantics.Role.Button
                    contentDescription = mostrar
                }
                .padding(horizontal = Espacio.lg),
        ) {
            Text(
                mostrar,
                style = MaterialTheme.tipo.rotuloDeLaEscena,
                color = MaterialTheme.colores.sobreTinta,
                maxLines = 1,
            )
        }
    }
}
