package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Lado
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.tocable

private val DIAMANTE_DE_ANCHO = 0.dp

/**
 * Panel de béisbol: marcador de ambos equipos, botones para sumar o restar
 * carreras al equipo que batea, la entrada actual, el diamante de bases,
 * la cuenta (bolas, strikes, outs) y las acciones de la jugada.
 */
@Composable
private fun PanelDeBeisbol(
    estado: EstadoEstudio,
    horizontal: Boolean,
    alSumarCarrera: (Lado) -> Unit,
    alRestarCarrera: (Lado) -> Unit,
    alBola: () -> Unit,
    alStrike: () -> Unit,
    alFoul: () -> Unit,
    alOut: () -> Unit,
    alAbrirLaEntrada: () -> Unit,
    alFijarCuenta: (bolas: Int, strikes: Int, outs: Int) -> Unit,
    alAlternarBase: (base: Int) -> Unit,
) {
    // Alta maps to Lado.DOS, which is shown with equipo2 in the visitor row above the local row.
    // The run buttons act on this side.
    val batea = if (estado.mitad == Mitad.ALTA) Lado.DOS else Lado.UNO
    // El visitante batea en Alta, el local en Baja. Los botones de carrera
    // siguen al lado que batea.
    val bateaEsVisitante = estado.mitad == Mitad.ALTA
    // Lado.UNO is paired with equipo1 and Lado.DOS with equipo2. Both run descriptions and the
    // vertical label name this batting team.
    val nombreAsistida = if (batea == Lado.UNO) estado.equipo1 else estado.equipo2
    val nombreMenos = stringResource(R.string.cd_restar_carrera, nombreAsistida)
    val nombreMas = stringResource(R.string.cd_sumar_carrera, nombreAsistida)
    // In horizontal mode the label leaves out the team name to fit the narrower button. The single
    // line still ellipsizes long text.
    val rotuloCarrera = if (horizontal) {
        stringResource(R.string.estudio_carrera_sola)
    } else {
        stringResource(R.string.estudio_carrera, nombreAsistida)
    }
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        // The visitor (equipo2) is listed first. Each row is highlighted only while that team is
        // at bat.
        FilaDeEquipoDeBeisbol(estado.equipo2, estado.marcador2, bateaEsVisitante, estado.escudoVisitante, Modifier.fillMaxWidth())
        FilaDeEquipoDeBeisbol(estado.equipo1, estado.marcador1, !bateaEsVisitante, estado.escudoLocal, Modifier.fillMaxWidth())
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            // Deshacer carrera: pequeño y neutro.
            Box(
                modifier = Modifier
                    .size(MedidasDelEstudio.ALTO_DE_ACCION)
                    .cromo(MaterialTheme.shapes.small, Color.Transparent)
                    .tocable(escala = 0.97f, onClick = { alRestarCarrera(batea) })
                    .semantics(mergeDescendants = true) {
                        // Merged semantics with an explicit description make the box read as one
                        // named button instead of an unlabeled icon.
                        role = Role.Button
                        contentDescription = nombreMenos
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The description is null because the parent's semantics already names the action.
                Icon(
                    IconoDeMenos,
                    contentDescription = null,
                    modifier = Modifier.size(Icono.chico),
                    tint = MaterialTheme.colores.atenuado,
                )
            }
            // Weight gives the add button all the width left beside the fixed-size subtract box.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(MedidasDelEstudio.ALTO_DE_ACCION)
                    .cromo(
                        MaterialTheme.shapes.small,
                        MaterialTheme.colores.elevada,
                        borde = MaterialTheme.colores.linea2,
                    )
                    .tocable(escala = 0.97f, onClick = { alSumarCarrera(batea) })
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = nombreMas
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.CenterHorizontally),
            ) {
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .background(MaterialTheme.colores.tinta, FormaRedonda),
                    contentAlignment = Alignment.Center,
                ) { Icon(IconoDeSumaDelEstudio, null, Modifier.size(12.dp), tint = MaterialTheme.colores.sobreTinta) }
                Text(
                    rotuloCarrera,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colores.tinta,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Entrada actual + acceso a abrir otra a mano
        BotonDeLaEntrada(estado.entrada, estado.mitad, alAbrirLaEntrada)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            DiamanteDeLasBases(estado.bases, alAlternarBase, Modifier.width(DIAMANTE_DE_ANCHO))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // Each row reports only its own new value. The other two are taken from the
                // current estado, so alFijarCuenta always receives the full triple.
                FilaDeLaCuenta(stringResource(R.string.estudio_bolas_corta), 3, estado.bolas, R.string.cd_bolas) { alFijarCuenta(it, estado.strikes, estado.outs) }
                FilaDeLaCuenta(stringResource(R.string.estudio_strikes_corta), 2, estado.strikes, R.string.cd_strikes) { alFijarCuenta(estado.bolas, it, estado.outs) }
                FilaDeLaCuenta(stringResource(R.string.estudio_outs_corta), 2, estado.outs, R.string.cd_outs) { alFijarCuenta(estado.bolas, estado.strikes, it) }
            }
        }
        // With four actions, 2 columns gives a 2×2 grid and 4 columns gives a single row.
        val columnasDeAcciones = if (horizontal) 2 else 4
        // In horizontal mode this weighted spacer pushes the action grid to the bottom of the
        // panel.
        if (horizontal) Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.xs)) {
            val paresDeAccion = listOf(
                stringResource(R.string.estudio_bola) to alBola,
                stringResource(R.string.estudio_strike) to alStrike,
                stringResource(R.string.estudio_foul) to alFoul,
                stringResource(R.string.estudio_out) to alOut,
            )
            // chunked leaves a shorter last row whenever the action count isn't a multiple of the
            // column count. For example, 5 actions in 2 columns give rows of 2, 2 and 1.
            paresDeAccion.chunked(columnasDeAcciones).forEach { filaDeAcciones ->
                Row(horizontalArrangement = Arrangement.spacedBy(Espacio.xs)) {
                    filaDeAcciones.forEach { (rotulo, alTocar) -> AccionDeLaJugada(rotulo, alTocar, Modifier.weight(1f)) }
                    // Rellena la fila incompleta para que cada botón tenga el mismo ancho.
                    repeat(columnasDeAcciones - filaDeAcciones.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}
