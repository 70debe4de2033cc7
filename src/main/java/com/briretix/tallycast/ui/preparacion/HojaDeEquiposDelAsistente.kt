/*
 * Draws the sheet where the user picks the team for one side of the match. The sport filter and
 * the search text are kept in saveable state tied to `hoja.lado`. `ListaDeEquipos.vista` turns the
 * teams, the filter and the search into chips, groups and flags, and the sheet is drawn only from
 * that result. Choosing, removing, creating and closing all go back to the caller through
 * callbacks, so the sheet never changes the selection itself; it only reflects `elegidoId` and
 * `otroLadoId` from `hoja`.
 */
package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.biblioteca.equipos.ListaDeEquipos
import com.briretix.tallycast.ui.biblioteca.equipos.BotonPrincipal
import com.briretix.tallycast.ui.biblioteca.equipos.BuscadorDeEquipos
import com.briretix.tallycast.ui.biblioteca.equipos.ChipsDeDeporte
import com.briretix.tallycast.ui.biblioteca.equipos.DibujoDeDeporte
import com.briretix.tallycast.ui.biblioteca.equipos.EscudoDeEquipo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

/**
 * Sheet for choosing the team of `hoja.lado`. A tap on a team row passes that team's id to
 * `alElegir`, and the "remove" row calls `alQuitar`. The caller must supply a new `hoja` for the
 * marked row to change.
 */
@Composable
fun HojaDeEquiposDelAsistente(
    hoja: HojaDeEquipos,
    alElegir: (String) -> Unit,
    alQuitar: () -> Unit,
    alCrearEquipo: () -> Unit,
    alCerrar: () -> Unit,
) {
    // The filter is stored as the enum name in a String, which rememberSaveable can keep across
    // recreation. An empty string means no filter. Both this and the search are keyed by
    // `hoja.lado`, so opening the sheet for the other side starts again from an empty filter and
    // an empty search.
    var filtroGuardado by rememberSaveable(hoja.lado) { mutableStateOf("") }
    var busqueda by rememberSaveable(hoja.lado) { mutableStateOf("") }
    // Turns the saved name back into a `Deporte`. An empty or unknown name matches no entry, so
    // `filtro` is null and every sport is shown.
    val filtro = Deporte.entries.firstOrNull { it.name == filtroGuardado }

    val equipos = hoja.equipos
    // Keyed on the teams, the filter and the search, so the view is rebuilt only when one of them
    // changes. Other recompositions, such as a change to `elegidoId`, reuse the cached result.
    val vista = remember(equipos, filtro, busqueda) {
        ListaDeEquipos.vista(
            equipos = hoja.equipos,
            filtro = filtro,
            busqueda = busqueda,
        )
    }

    HojaDelAsistente(
        titulo = stringResource(tituloDeLaHojaDeEquipos(hoja.lado)),
        alCerrar = alCerrar,
    ) {
        // The chips row appears only when the view offers at least one chip.
        if (vista.chips.isNotEmpty()) {
            ChipsDeDeporte(
                chips = vista.chips,
                elegido = filtro,
                alElegir = { filtroGuardado = it?.name ?: "" },
            )
        }

        if (vista.hayBuscador) {
            // Every keystroke updates `busqueda`, and that changes the `remember` key, so the list
            // is filtered again right away.
            BuscadorDeEquipos(valor = busqueda, alCambiar = { busqueda = it })
        }

        // Deshacer la elección: sólo si ya hay un equipo elegido.
        if (hoja.elegidoId != null) {
            // The row calls `alQuitar` straight away, and the sheet takes no other step on its
            // own.
            FilaDeOpcionSimple(
                texto = stringResource(R.string.asistente_quitar_equipo),
                alTocar = alQuitar,
            )
        }

        // When filtering leaves nothing to show, the empty state with a create button replaces the
        // list and the group headers.
        if (vista.sinResultados) {
            SinEquiposEnLaHoja(alCrearEquipo = alCrearEquipo)
        } else {
            // Sport headers appear only when there is more than one group; a single group lists
            // its rows with no header.
            vista.grupos.forEach { grupo ->
                if (vista.grupos.size > 1) EncabezadoDelGrupoDeLaHoja(deporte = grupo.deporte)
                // Each row gets a side-specific accessible label that includes the team name. A
                // row is marked as chosen when its id equals `elegidoId`, so when `elegidoId` is
                // null no row is marked.
                grupo.equipos.forEach { equipo ->
                    FilaDeLaHojaConEscudo(
                        equipo = equipo,
                        accesible = stringResource(
                            nombreDeElegirParaElLado(hoja.lado),
                            equipo.nombre,
                        ),
                        detalle = detalleDelEquipo(equipo, hoja),
                        elegida = equipo.id == hoja.elegidoId,
                        alTocar = { alElegir(equipo.id) },
                    )
                }
            }
        }
    }
}

/** Estado vacío: no hay equipos para mostrar, con un botón para crear uno. */
@Composable
private fun SinEquiposEnLaHoja(alCrearEquipo: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Espacio.lg, bottom = Espacio.sm),
        verticalArrangement = Arrangement.spacedBy(Espacio.md),
    ) {
        Text(
            text = stringResource(R.string.asistente_sin_equipos_titulo),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.tinta,
        )

        // Passes `alCrearEquipo` through unchanged, so creating a team is left entirely to the
        // caller.
        BotonPrincipal(
            texto = stringResource(R.string.asistente_sin_equipos_crear),
            alTocar = alCrearEquipo,
        )
    }
}

/** Leyenda para un equipo que ya está elegido del otro lado; null si no lo está. */
@Composable
private fun detalleDelEquipo(equipo: EquipoEnLaLista, hoja: HojaDeEquipos): String? {
    // The note applies only to the team already taken by the other side. For example, when the
    // sheet is for LOCAL and the team's id equals `otroLadoId`, the row reads "already the
    // visitor"; any other team gets null.
    if (equipo.id != hoja.otroLadoId) return null
    return stringResource(
        if (hoja.lado == LadoDelPartido.LOCAL) R.string.asistente_ya_es_el_visitante
        else R.string.asistente_ya_es_el_local,
    )
}

/** Encabezado de un grupo de la hoja: el dibujo y el nombre del deporte. */
@Composable
private fun EncabezadoDelGrupoDeLaHoja(deporte: Deporte) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Espacio.lg, bottom = Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An 18 dp sport drawing sits beside the sport name in the group header.
        DibujoDeDeporte(deporte = deporte, lado = 18.dp)
        Text(
            text = stringResource(nombreDeDeporte(deporte)),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            color = MaterialTheme.colores.atenuado,
            maxLines = 1,
        )
    }
}

// ── Las filas de la hoja ───────────────────────────────────────────────────────

/** Una fila de equipo de la hoja con su escudo a la izquierda. */
@Composable
private fun FilaDeLaHojaConEscudo(
    equipo: EquipoEnLaLista,
    accesible: String,
    detalle: String?,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The minimum height keeps each row tall enough to tap even when no note is shown.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDeLaFilaDeLaHoja)
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) {
                this.contentDescription = accesible
                this.selected = elegida
                this.role = Role.RadioButton
            }
            .padding(vertical = Espacio.xs),
        horizontalArrangement = Arrangement.spacedBy(MedidaDelAsistente.separacionDeLaHoja),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EscudoDeEquipo(
            dibujo = equipo.escudo,
            ancho = MedidaDelAsistente.anchoDelEscudoDeLaHoja,
            alto = MedidaDelAsistente.altoDelEscudoDeLaHoja,
        )
        // Nombre y leyenda, cada uno en una sola línea.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = equipo.nombre,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                ),
                color = MaterialTheme.colores.tinta,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // La leyenda avisa que el equipo ya está elegido del otro lado.
            if (detalle != null) {
                Text(
                    text = detalle,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                    color = MaterialTheme.colores.atenuado,
                    maxLines = 1,
                )
            }
        }

        // The check mark is drawn only on the chosen row, matching the `selected` semantics set
        // above.
        if (elegida) MarcaDeElegida()
    }
}

/** Una fila de texto corrido sin escudo (las acciones sin equipo asociado). */
@Composable
private fun FilaDeOpcionSimple(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDeLaFilaDeLaHoja)
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) { role = Role.Button }
            .padding(vertical = Espacio.xs),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = texto,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
