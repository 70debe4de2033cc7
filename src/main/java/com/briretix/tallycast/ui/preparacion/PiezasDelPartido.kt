/*
 * Draws a sport badge and a match card whose two team columns sit either side of a middle column
 * with a "vs" label and a swap button. The card holds no state: the caller passes the home and
 * away teams, each possibly null, plus three callbacks. Each team column reports taps with its own
 * LadoDelPartido, so one pick callback and one remove callback serve both sides. The swap button
 * is enabled only when both teams are present.
 */
package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.biblioteca.equipos.DibujoDeDeporte
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.biblioteca.equipos.EscudoDeEquipo
import com.briretix.tallycast.ui.biblioteca.equipos.EscudoVacio
import com.briretix.tallycast.ui.theme.Cromo
import com.briretix.tallycast.ui.theme.Tipo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tocable

/** El deporte como etiqueta: dibujito + nombre, en línea. Sin pintura propia. */
@Composable
fun BadgeDeDeporte(
    deporte: Deporte,
    modificador: Modifier = Modifier,
) {
    // The icon and the name share one line, 8 dp apart. The row paints no background, so it takes
    // on whatever surface it is placed on.
    Row(
        modifier = modificador,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DibujoDeDeporte(deporte, lado = 18.dp)
        // nombreDeDeporte returns a string resource id that is resolved here. maxLines = 1 keeps
        // the badge one line tall even when a translated name is long.
        Text(
            text = stringResource(nombreDeDeporte(deporte)),
            color = MaterialTheme.colores.atenuado,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

/**
 * La tarjeta del partido: local, «vs» y visitante, cada uno con su escudo.
 *
 * Toda la columna de un equipo es un botón para elegirlo o cambiarlo; con un
 * equipo ya elegido, la columna lleva además un botón para quitarlo.
 */
@Composable
fun TarjetaDelPartido(
    local: EquipoEnLaLista?,
    visitante: EquipoEnLaLista?,
    alElegir: (LadoDelPartido) -> Unit,
    alQuitar: (LadoDelPartido) -> Unit,
    alInvertir: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // cromo comes before padding in the modifier chain, so the background and border cover the
    // whole card and the padding insets only the content.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
                borde = MaterialTheme.colores.linea,
            )
            .padding(
                horizontal = MedidaDelAsistente.rellenoDeLaTarjeta,
                vertical = MedidaDelAsistente.aireDeLaTarjeta,
            ),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both team columns get weight(1f), so they split the width left after the fixed-width
        // middle column equally. This keeps the "vs" centred whatever the team names are.
        ColumnaDeEquipo(
            lado = LadoDelPartido.LOCAL,
            equipo = local,
            alElegir = alElegir,
            alQuitar = alQuitar,
            modificador = Modifier.weight(1f),
        )
        // Swapping needs both sides filled. For example, a card with a home team and no away team
        // gets habilitado = false.
        ColumnaDelMedio(habilitado = local != null && visitante != null, alInvertir = alInvertir)
        ColumnaDeEquipo(
            lado = LadoDelPartido.VISITANTE,
            equipo = visitante,
            alElegir = alElegir,
            alQuitar = alQuitar,
            modificador = Modifier.weight(1f),
        )
    }
}

/**
 * Draws one side of the card. The column shows the side label, the crest (or an empty crest), the
 * team name (or a pick prompt) and a choose or change link, and the whole column calls alElegir
 * with its side. When a team is set, a round remove button is laid over the top-end corner and
 * calls alQuitar.
 */
@Composable
private fun ColumnaDeEquipo(
    lado: LadoDelPartido,
    equipo: EquipoEnLaLista?,
    alElegir: (LadoDelPartido) -> Unit,
    alQuitar: (LadoDelPartido) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The spoken label fills a side-specific format string with the team name. With no team, it
    // falls back to the same pick-team text that the visible name line uses.
    val nombreAccesible = stringResource(
        nombreDeElegirParaElLado(lado),
        equipo?.nombre ?: stringResource(R.string.action_pick_team),
    )
    // The Box lets the remove button overlap the column. TopStart places the column, and the
    // button later aligns itself to TopEnd.
    Box(modifier = modificador, contentAlignment = Alignment.TopStart) {
        // clip comes before tocable, so the touch feedback stays inside the rounded shape.
        // Semantics merge the children into one button node labelled nombreAccesible. Padding
        // comes last, so it sits inside the clickable area and enlarges the touch target.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.medium)
                .tocable { alElegir(lado) }
                .semantics(mergeDescendants = true) {
                    contentDescription = nombreAccesible
                    role = Role.Button
                }
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(nombreDeLado(lado)),
                color = MaterialTheme.colores.atenuado,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
            // The empty crest uses the same width and height as a real crest, so the card keeps
            // its height when a team is picked or removed.
            if (equipo == null) {
                EscudoVacio(
                    ancho = MedidaDelAsistente.anchoDelEscudoDeLaTarjeta,
                    alto = MedidaDelAsistente.altoDelEscudoDeLaTarjeta,
                )
            } else {
                EscudoDeEquipo(
                    dibujo = equipo.escudo,
                    ancho = MedidaDelAsistente.anchoDelEscudoDeLaTarjeta,
                    alto = MedidaDelAsistente.altoDelEscudoDeLaTarjeta,
                )
            }
            // Up to two lines, then an ellipsis. The placeholder is dimmed so it reads differently
            // from a real team name.
            Text(
                text = equipo?.nombre ?: stringResource(R.string.action_pick_team),
                color = if (equipo == null) MaterialTheme.colores.atenuado else MaterialTheme.colores.tinta,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            // The underlined link reads "choose" while the side is empty and "change" once a team
            // is set. Tapping it is the same as tapping the column.
            Text(
                text = stringResource(
                    if (equipo == null) R.string.action_choose else R.string.asistente_cambiar_equipo,
                ),
                color = MaterialTheme.colores.tinta2,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    textDecoration = TextDecoration.Underline,
                ),
            )
        }
        // The remove button exists only for a filled side. It is drawn after the column, so it
        // sits above the column's top-end corner.
        if (equipo != null) {
            // The label names which side is being cleared, so a screen reader can tell the two
            // remove buttons apart.
            val accionQuitar = stringResource(
                if (lado == LadoDelPartido.LOCAL) R.string.asistente_quitar_local
                else R.string.asistente_quitar_visitante,
            )
            // The button is square at altoDelBotonDeQuitar and clipped to a circle, so its touch
            // feedback is round.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(MedidaDelAsistente.altoDelBotonDeQuitar)
                    .clip(CircleShape)
                    .tocable { alQuitar(lado) }
                    .semantics {
                        contentDescription = accionQuitar
                        role = Role.Button
                    },
                contentAlignment = Alignment.Center,
            ) {
                DibujoDeQuitar()
            }
        }
    }
}

/**
 * Fixed-width middle column holding the "vs" text and the circular swap button, which calls
 * alInvertir when enabled.
 */
@Composable
private fun ColumnaDelMedio(habilitado: Boolean, alInvertir: () -> Unit) {
    val accionInvertir = stringResource(R.string.asistente_invertir)
    Column(
        modifier = Modifier.width(MedidaDelAsistente.anchoDelMedio),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.escena_vs),
            color = MaterialTheme.colores.atenuado2,
            style = Tipo.versus,
        )
        // tocable receives habilitado, so the tap is ignored while a side is empty. The border is
        // drawn after the background, so it stays visible around the circle.
        Box(
            modifier = Modifier
                .size(MedidaDelAsistente.altoDelBotonDeInvertir)
                .clip(CircleShape)
                .background(Cromo.accion)
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colores.linea2,
                    shape = CircleShape,
                )
                .tocable(habilitado = habilitado) { alInvertir() }
                .semantics {
                    contentDescription = accionInvertir
                    role = Role.Button
                    // The disabled state is also reported to accessibility services, matching the
                    // inert click and the dimmed icon.
                    if (!habilitado) disabled()
                },
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no description of its own because the surrounding Box already carries
            // the swap label.
            Icon(
                imageVector = IconoDeIntercambio,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (habilitado) MaterialTheme.colores.tinta else MaterialTheme.colores.atenuado,
            )
        }
    }
}
