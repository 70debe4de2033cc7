/*
 * A sheet where the user picks a sport and then a home and an away team from the first group that
 * ListaDeEquipos.vista returns for that sport. The sheet keeps no selection state of its own: the
 * sport and both team ids come from the caller, and taps only go out through the callbacks, so the
 * caller must feed the new values back in for the chips to change. The same team list is drawn
 * twice with the two ids swapped, so each row disables whatever the other row has chosen.
 */
package com.briretix.tallycast.ui.escenas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.biblioteca.equipos.BotonPrincipal
import com.briretix.tallycast.ui.biblioteca.equipos.ChipDeDeporte
import com.briretix.tallycast.ui.biblioteca.equipos.ChipsDeDeporte
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.biblioteca.equipos.EscudoDeEquipo
import com.briretix.tallycast.ui.biblioteca.equipos.ListaDeEquipos
import com.briretix.tallycast.ui.preparacion.HojaDelAsistente
import com.briretix.tallycast.ui.preparacion.RotuloDeSeccion
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.Opacidad

/**
 * Hoja para elegir el deporte y los equipos local y visitante entre los del
 * primer grupo de ese deporte.
 */
@Composable
fun HojaDeVerConOtrosEquipos(
    equipos: List<EquipoEnLaLista>,
    deporte: Deporte,
    localId: String?,
    visitanteId: String?,
    alElegirDeporte: (Deporte) -> Unit,
    alElegirLocal: (String) -> Unit,
    alElegirVisitante: (String) -> Unit,
    alCerrar: () -> Unit,
) {
    val todosLosDeportes = Deporte.entries
    // The view is recomputed only when the team list or the sport changes, not on each
    // recomposition.
    val vista = remember(equipos, deporte) { ListaDeEquipos.vista(equipos, deporte) }
    // Only the first group is shown. If the view has no groups, this is empty and both team rows
    // draw no chips.
    val delDeporte = vista.grupos.firstOrNull()?.equipos.orEmpty()

    HojaDelAsistente(
        titulo = stringResource(R.string.escenas_ver_con_otros_equipos),
        alCerrar = alCerrar,
    ) {
        RotuloDeSeccion(stringResource(R.string.field_sport), Modifier.padding(top = Espacio.sm))
        // A null from the sport chips is dropped, so alElegirDeporte only ever receives a concrete
        // sport.
        ChipsDeDeporte(todosLosDeportes.map(::ChipDeDeporte), deporte, { cada -> if (cada != null) alElegirDeporte(cada) })

        RotuloDeSeccion(stringResource(R.string.team_home), Modifier.padding(top = Espacio.sm))
        // The home row passes localId as the selected id and visitanteId as the blocked one. With
        // local "a" and visitante "b", "a" shows as selected here and "b" is disabled.
        ChipsDeEquipos(delDeporte, localId, visitanteId, alElegirLocal)

        RotuloDeSeccion(stringResource(R.string.team_away), Modifier.padding(top = Espacio.sm))
        // Same list with the ids swapped, so in the same example "b" is selected here and "a" is
        // disabled.
        ChipsDeEquipos(delDeporte, visitanteId, localId, alElegirVisitante)

        // The done button calls the same alCerrar as the sheet's own close action.
        BotonPrincipal(
            texto = stringResource(R.string.escenas_listo),
            alTocar = alCerrar,
            modificador = Modifier.padding(top = Espacio.md),
        )
    }
}

/** El equipo elegido en el otro lado queda deshabilitado. */
@Composable
private fun ChipsDeEquipos(
    equipos: List<EquipoEnLaLista>,
    elegidoId: String?,
    otroId: String?,
    alElegir: (String) -> Unit,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
    ) {
        equipos.forEach { equipo ->
            val elegido = equipo.id == elegidoId
            // Tapping a chip that is already selected calls alElegir again with the same id.
            // Nothing here clears a choice.
            ChipDeEquipo(
                equipo = equipo,
                elegido = elegido,
                habilitado = equipo.id != otroId,
                alTocar = { alElegir(equipo.id) },
            )
        }
    }
}

/**
 * A selected chip uses tinta for both fill and border, with sobreTinta text. Otherwise it uses an
 * elevada fill, a linea2 border and tinta text. A disabled chip is dimmed and gets habilitado
 * passed to tocable.
 */
@Composable
private fun ChipDeEquipo(
    equipo: EquipoEnLaLista,
    elegido: Boolean,
    habilitado: Boolean,
    alTocar: () -> Unit,
) {
    // Modifier order matters here. Clip and border share FormaRedonda, and padding comes last, so
    // the touch and semantics area covers the whole pill while the content sits inside the border.
    Row(
        modifier = Modifier
            .height(MedidasDeEscenas.altoDelChipDeEquipo)
            .alpha(if (habilitado) Opacidad.plena else Opacidad.apagada)
            .clip(FormaRedonda)
            .background(if (elegido) MaterialTheme.colores.tinta else MaterialTheme.colores.elevada)
            .border(
                Trazo.fino,
                if (elegido) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
                FormaRedonda,
            )
            .tocable(habilitado) { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.RadioButton
                selected = elegido
                // Screen readers get the full nombre, while the chip text shows nombreCorto.
                contentDescription = equipo.nombre
                // This matches the dimmed look: the team chosen on the other side is reported as
                // disabled.
                if (!habilitado) disabled()
            }
            .padding(horizontal = MedidasDeEscenas.rellenoDelChipDeEquipo),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EscudoDeEquipo(
            dibujo = equipo.escudo,
            ancho = MedidasDeEscenas.anchoDelEscudoDelChip,
            alto = MedidasDeEscenas.altoDelEscudoDelChip,
        )
        // A single line keeps long short names from growing past the chip's fixed height.
        Text(
            text = equipo.nombreCorto,
            style = MaterialTheme.typography.labelMedium.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium),
            color = if (elegido) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
            maxLines = 1,
        )
    }
}
