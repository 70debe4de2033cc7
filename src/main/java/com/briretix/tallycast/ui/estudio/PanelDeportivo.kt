/*
 * Draws the sports block of the studio screen and chooses between the score panel for the match's
 * sport and one of three pickers shown in its place. PanelDeportivo holds a single piece of local
 * state, the open picker or null. ContenidoDeLaCaja reads that state on every recomposition and
 * shows PanelDeBeisbol, PanelDeFutbol, a blank spacer, ElegirElPeriodo, EscribirElTiempo or
 * ElegirLaEntrada. Taps on the panels set the state to open a picker, and each picker writes null
 * to close it. Score, count, base, inning and clock changes all leave through the caller's
 * callbacks: the code here only reads EstadoEstudio, plus the keypad text that EscribirElTiempo
 * keeps for itself.
 */
package com.briretix.tallycast.ui.estudio

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Bases
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Lado
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.estudio.RelojDelPartido
import com.briretix.tallycast.ui.componentes.IconoDeSuma
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.extra
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable
import kotlin.math.min
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/**
 * El panel deportivo del estudio: el tanteador del deporte del partido (fútbol o béisbol) en su
 * caja, y en su lugar, mientras alguno está abierto, el selector del periodo, del tiempo o de la
 * entrada. Sin caja ([conCaja] false) queda dentro de la hoja de controles vertical.
 */
@Composable
fun PanelDeportivo(
    estado: EstadoEstudio,
    horizontal: Boolean,
    alSumarGol: (Lado) -> Unit,
    alRestarGol: (Lado) -> Unit,
    alCorrerODetener: () -> Unit,
    alElegirPeriodo: (Int) -> Unit,
    alFijarElTiempo: (Int) -> Unit,
    alSumarCarrera: (Lado) -> Unit,
    alRestarCarrera: (Lado) -> Unit,
    alBola: () -> Unit,
    alStrike: () -> Unit,
    alFoul: () -> Unit,
    alOut: () -> Unit,
    alCambiarEntrada: (Int) -> Unit,
    alFijarMitad: (Mitad) -> Unit,
    alFijarCuenta: (bolas: Int, strikes: Int, outs: Int) -> Unit,
    alAlternarBase: (Int) -> Unit,
    conCaja: Boolean = true,
    modificador: Modifier = Modifier,
) {
    // Ningún selector abierto al entrar; lo abren los toques del panel.
    val elegido = remember { mutableStateOf<Elegido?>(null) }
    // The picker state uses plain remember, so it survives recomposition but starts again at null
    // whenever PanelDeportivo leaves and re-enters composition. The content lambda runs in a
    // ColumnScope, which is what lets ContenidoDeLaCaja and the panels below use weighted spacers.
    CajaDelPanel(horizontal, modificador, conCaja) {
        // The fifteen callbacks are passed by position, so their order here must match
        // ContenidoDeLaCaja's parameter list. Several share a type, such as (Lado) -> Unit or
        // (Int) -> Unit, so two swapped arguments would still compile and silently cross their
        // actions.
        ContenidoDeLaCaja(
            estado, horizontal, alElegirPeriodo, alFijarElTiempo, alCambiarEntrada, alFijarMitad,
            alSumarCarrera, alRestarCarrera, alBola, alStrike, alFoul, alOut, alFijarCuenta,
            alAlternarBase, alSumarGol, alRestarGol, alCorrerODetener, elegido,
        )
    }
}

/** El selector que ocupa la caja en lugar del panel del deporte. */
private enum class Elegido { PERIODO, TIEMPO, ENTRADA }

/**
 * Reading .value inside a composable subscribes the caller to the state, so ContenidoDeLaCaja
 * recomposes each time a picker opens or closes.
 */
private fun leerElegido(elegido: MutableState<Elegido?>): Elegido? = elegido.value

/**
 * Only click lambdas call this, never composition itself. Writing null brings back the sport
 * panel, and writing the value already held does not invalidate anything under the default
 * mutableStateOf policy.
 */
private fun fijarElegido(elegido: MutableState<Elegido?>, valor: Elegido?) {
    elegido.value = valor
}

// Contenido de la caja del panel: según lo elegido muestra el panel del deporte
// o el selector del periodo, del tiempo o de la entrada.
@Composable
private fun ColumnScope.ContenidoDeLaCaja(
    estado: EstadoEstudio,
    horizontal: Boolean,
    alElegirPeriodo: (Int) -> Unit,
    alFijarElTiempo: (Int) -> Unit,
    alCambiarEntrada: (Int) -> Unit,
    alFijarMitad: (Mitad) -> Unit,
    alSumarCarrera: (Lado) -> Unit,
    alRestarCarrera: (Lado) -> Unit,
    alBola: () -> Unit,
    alStrike: () -> Unit,
    alFoul: () -> Unit,
    alOut: () -> Unit,
    alFijarCuenta: (Int, Int, Int) -> Unit,
    alAlternarBase: (Int) -> Unit,
    alSumarGol: (Lado) -> Unit,
    alRestarGol: (Lado) -> Unit,
    alCorrerODetener: () -> Unit,
    elegidoState: MutableState<Elegido?>,
) {
    // The when covers null and all three Elegido values, so adding a value to the enum forces a
    // new branch here before the code compiles again.
    when (leerElegido(elegidoState)) {
        // Nada elegido: el panel del deporte, o un hueco si no hay reloj.
        null -> {
            // Baseball is checked first and does not depend on the clock, so a BEISBOL match never
            // shows the football panel, even when reloj.tieneReloj is true.
            if (estado.deporte == Deporte.BEISBOL) {
                PanelDeBeisbol(
                    estado = estado,
                    horizontal = horizontal,
                    alSumarCarrera = alSumarCarrera,
                    alRestarCarrera = alRestarCarrera,
                    alBola = alBola,
                    alStrike = alStrike,
                    alFoul = alFoul,
                    alOut = alOut,
                    alAbrirLaEntrada = { fijarElegido(elegidoState, Elegido.ENTRADA) },
                    alFijarCuenta = alFijarCuenta,
                    alAlternarBase = alAlternarBase,
                )
            } else if (estado.reloj.tieneReloj) {
                // Any sport other than BEISBOL gets this panel only when reloj.tieneReloj is true.
                // It receives two openers, one for PERIODO and one for TIEMPO, while the goal and
                // clock callbacks pass straight through.
                PanelDeFutbol(
                    estado = estado,
                    horizontal = horizontal,
                    alSumarGol = alSumarGol,
                    alRestarGol = alRestarGol,
                    alCorrerODetener = alCorrerODetener,
                    alAbrirPeriodo = { fijarElegido(elegidoState, Elegido.PERIODO) },
                    alAbrirTiempo = { fijarElegido(elegidoState, Elegido.TIEMPO) },
                    alFijarElTiempo = alFijarElTiempo,
                )
            } else {
                // Without a clock, the box keeps a blank of ALTO_DEL_TIEMPO height instead of
                // collapsing to nothing.
                Spacer(Modifier.height(MedidasDelEstudio.ALTO_DEL_TIEMPO))
            }
        }
        // Elegir el periodo; al elegir se cierra el selector.
        Elegido.PERIODO -> ElegirElPeriodo(
            reloj = estado.reloj,
            horizontal = horizontal,
            alCerrar = { fijarElegido(elegidoState, null) },
            alElegir = remember(alElegirPeriodo) {
                { indice ->
                    fijarElegido(elegidoState, null)
                    // The picker closes before the index is reported, and both steps run in the
                    // same click. The wrapper is remembered per alElegirPeriodo, so the per-option
                    // lambdas that ElegirElPeriodo remembers keep pointing at a current target.
                    alElegirPeriodo(indice)
                }
            },
        )
        // Escribir el tiempo a mano; al aplicar se cierra el selector.
        Elegido.TIEMPO -> EscribirElTiempo(
            reloj = estado.reloj,
            horizontal = horizontal,
            alCerrar = { fijarElegido(elegidoState, null) },
            alAplicar = remember(alFijarElTiempo) {
                { segundos ->
                    fijarElegido(elegidoState, null)
                    // The typed time follows the same order: close first, then forward the
                    // seconds. EscribirElTiempo also calls alCerrar after alAplicar, so a
                    // confirmed time writes null twice, and the second write changes nothing.
                    alFijarElTiempo(segundos)
                }
            },
        )
        // Elegir la entrada y la mitad.
        Elegido.ENTRADA -> ElegirLaEntrada(
            entrada = estado.entrada,
            mitad = estado.mitad,
            horizontal = horizontal,
            alCerrar = { fijarElegido(elegidoState, null) },
            alCambiarEntrada = alCambiarEntrada,
            alFijarMitad = alFijarMitad,
        )
    }
}

/**
 * Sets the width of the base diamond. Its height is DIAMANTE_DE_ALTO, so the drawing area is 96 by
 * 72 dp, and the canvas sizes the bases from the shorter side.
 */
private val DIAMANTE_DE_ANCHO = 96.dp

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
    // The half decides the batting side: ALTA maps to Lado.DOS and any other half to Lado.UNO. In
    // ALTA, both run buttons therefore call their callback with Lado.DOS, which is equipo2.
    val batea = if (estado.mitad == Mitad.ALTA) Lado.DOS else Lado.UNO
    // El visitante batea en Alta, el local en Baja. Los botones de carrera
    // siguen al lado que batea.
    val bateaEsVisitante = estado.mitad == Mitad.ALTA
    // The batting team's name feeds both accessibility labels and, in portrait, the visible label.
    // With mitad BAJA and equipo1 "Local", nombreMas is the cd_sumar_carrera string formatted with
    // "Local".
    val nombreDelQueBatea = if (batea == Lado.UNO) estado.equipo1 else estado.equipo2
    val nombreMenos = stringResource(R.string.cd_restar_carrera, nombreDelQueBatea)
    val nombreMas = stringResource(R.string.cd_sumar_carrera, nombreDelQueBatea)
    // Landscape uses the short label with no team name. Portrait formats the batting team's name
    // into the label, and the Text below ends it with an ellipsis if it does not fit.
    val rotuloCarrera = if (horizontal) {
        stringResource(R.string.estudio_carrera_sola)
    } else {
        stringResource(R.string.estudio_carrera, nombreDelQueBatea)
    }
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        // The visitor row comes first and the local row second. Because the flags are
        // bateaEsVisitante and its negation, exactly one of the two rows is drawn as batting.
        FilaDeEquipoDeBeisbol(estado.equipo2, estado.marcador2, bateaEsVisitante, estado.escudoVisitante, Modifier.fillMaxWidth())
        FilaDeEquipoDeBeisbol(estado.equipo1, estado.marcador1, !bateaEsVisitante, estado.escudoLocal, Modifier.fillMaxWidth())
        // Top alignment keeps the small minus box and the wide add button level at their top
        // edges; both are ALTO_DE_ACCION tall.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            // Deshacer carrera: pequeño y neutro.
            Box(
                modifier = Modifier
                    .size(MedidasDelEstudio.ALTO_DE_ACCION)
                    .cromo(MaterialTheme.shapes.small, Color.Transparent)
                    .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alRestarCarrera(batea) })
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = nombreMenos
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no description of its own because the parent Box merges its
                // descendants and supplies nombreMenos, so a screen reader announces a single
                // button.
                Icon(
                    IconoDeMenos,
                    contentDescription = null,
                    modifier = Modifier.size(Icono.chico),
                    tint = MaterialTheme.colores.atenuado,
                )
            }
            // The add-run button takes all the width left over after the fixed-size minus square,
            // through weight(1f).
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(MedidasDelEstudio.ALTO_DE_ACCION)
                    .cromo(
                        MaterialTheme.shapes.small,
                        MaterialTheme.colores.elevada,
                        borde = MaterialTheme.colores.linea2,
                    )
                    .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alSumarCarrera(batea) })
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = nombreMas
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.CenterHorizontally),
            ) {
                // A 22 dp ink circle holds a 12 dp plus icon tinted sobreTinta, so the icon
                // contrasts against the filled circle.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .background(MaterialTheme.colores.tinta, FormaRedonda),
                    contentAlignment = Alignment.Center,
                ) { Icon(IconoDeSumaDelEstudio, null, Modifier.size(12.dp), tint = MaterialTheme.colores.sobreTinta) }
                // The label is limited to one line with an ellipsis, which matters in portrait,
                // where it includes a team name of any length.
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
        // The diamond keeps its fixed width on the left, and the three count rows share the rest
        // of the row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            // Tapping a base sends only its number (1, 2 or 3). Deciding what that does to Bases
            // is left to alAlternarBase.
            DiamanteDeLasBases(estado.bases, alAlternarBase, Modifier.width(DIAMANTE_DE_ANCHO))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // Each row sends the full count and replaces only its own figure, repeating the
                // other two from estado. For example, with 2 balls, 1 strike and 1 out, choosing 3
                // balls sends (3, 1, 1). The rows have 3, 2 and 2 dots; a stored value above the
                // dot count simply fills every dot.
                FilaDeLaCuenta(stringResource(R.string.estudio_bolas_corta), 3, estado.bolas, R.string.cd_bolas) { alFijarCuenta(it, estado.strikes, estado.outs) }
                FilaDeLaCuenta(stringResource(R.string.estudio_strikes_corta), 2, estado.strikes, R.string.cd_strikes) { alFijarCuenta(estado.bolas, it, estado.outs) }
                FilaDeLaCuenta(stringResource(R.string.estudio_outs_corta), 2, estado.outs, R.string.cd_outs) { alFijarCuenta(estado.bolas, estado.strikes, it) }
            }
        }
        // Sets the action grid to two buttons per row in landscape and four in portrait, so the
        // four plays form a 2 by 2 grid or a single row.
        val columnasDeAcciones = if (horizontal) 2 else 4
        // In landscape, a weighted spacer takes the column's leftover height and pushes the action
        // grid to its bottom.
        if (horizontal) Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.xs)) {
            // Pairs each visible label with its callback. The label is also used as the button's
            // spoken description in AccionDeLaJugada.
            val paresDeAccion = listOf(
                stringResource(R.string.estudio_bola) to alBola,
                stringResource(R.string.estudio_strike) to alStrike,
                stringResource(R.string.estudio_foul) to alFoul,
                stringResource(R.string.estudio_out) to alOut,
            )
            // chunked splits the four pairs into rows of columnasDeAcciones. With 2 it gives
            // [bola, strike] and [foul, out]; with 4 it gives one row of all four.
            paresDeAccion.chunked(columnasDeAcciones).forEach { filaDeAcciones ->
                Row(horizontalArrangement = Arrangement.spacedBy(Espacio.xs)) {
                    // Each button gets weight(1f), so the buttons in a row split its width evenly.
                    filaDeAcciones.forEach { (rotulo, alTocar) -> AccionDeLaJugada(rotulo, alTocar, Modifier.weight(1f)) }
                    // Rellena la fila incompleta para que cada botón tenga el mismo ancho.
                    repeat(columnasDeAcciones - filaDeAcciones.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/**
 *  Envía un cambio en el conteo de bolas, con los strikes y outs actuales del estado.
 */
private fun alFijarBolas(
    alFijarCuenta: (bolas: Int, strikes: Int, outs: Int) -> Unit,
    estado: EstadoEstudio,
    cuantas: Int,
) {
    // Only balls change. With estado at 1 ball, 2 strikes and 0 outs, and cuantas 3, the callback
    // receives (3, 2, 0).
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
    // Only strikes change. With estado at 3 balls, 1 strike and 2 outs, and cuantos 0, the
    // callback receives (3, 0, 2).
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
    // Only outs change. With estado at 0 balls, 0 strikes and 1 out, and cuantos 2, the callback
    // receives (0, 0, 2).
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
    dibujo: Bitmap?,
    modificador: Modifier = Modifier,
) {
    // The row has a fixed height of ALTO_DE_LA_FILA_DEL_BEISBOL. Its background and its border
    // both switch on batea, so the batting row stands out as a card and the other row blends into
    // the panel.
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
        // The name's weight(1f) absorbs the free space, which keeps the batting marker and the run
        // count pinned to the right edge whatever the name's length.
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
            // The marker appears only when batea is true, so in PanelDeBeisbol it shows on exactly
            // one of the two rows, between the name and the runs.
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

// Entry button of the sports panel: shows the arrow and name of the half together with
// the entry number, and calls alTocar when tapped.
@Composable
private fun BotonDeLaEntrada(entrada: Int, mitad: Mitad, alTocar: () -> Unit) {
    // Any half other than ALTA gets ▼. With ALTA and entrada 3, the label reads the arrow, the
    // half's name and "3ª", separated by spaces.
    val flecha = if (mitad == Mitad.ALTA) "▲" else "▼"
    val nombreDeLaMitad = if (mitad == Mitad.ALTA) {
        stringResource(R.string.estudio_mitad_alta)
    } else {
        stringResource(R.string.estudio_mitad_baja)
    }
    // The merged button carries this fixed description of the picker action, while the visible
    // text shows the current inning.
    val nombreDelBoton = stringResource(R.string.cd_elegir_entrada)
    val forma = MaterialTheme.shapes.small
    val relleno = MaterialTheme.colores.elevada
    val borde = MaterialTheme.colores.linea2
    // Shares ALTO_DE_LA_JUGADA (52 dp) with the play buttons, so the inning button matches their
    // height.
    val botonCromado = Modifier
        .fillMaxWidth()
        .height(ALTO_DE_LA_JUGADA)
        .cromo(forma, relleno, borde)
    // The tap only opens the inning picker through alTocar; the inning itself changes inside
    // ElegirLaEntrada.
    Row(
        modifier = botonCromado
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombreDelBoton
            }
            .padding(horizontal = MedidasDelEstudio.RELLENO_LATERAL_CHICO),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The half label takes the remaining width and is cut with an ellipsis, so the trailing
        // "⌄" glyph always keeps its own space.
        Text(
            text = "$flecha $nombreDeLaMitad ${entrada}ª",
            color = MaterialTheme.colores.tinta,
            style = MaterialTheme.tipo.rotuloDeLaEscena,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // This glyph is plain text with no click of its own; the whole row is the touch target.
        Text(
            text = "⌄",
            color = MaterialTheme.colores.atenuado,
            style = MaterialTheme.tipo.rotuloDeLaEscena,
            maxLines = 1,
        )
    }
}

private val DIAMANTE_DE_ALTO = 72.dp

/**
 * Diamante accesible: tres toggles reales, no un dibujo imaginario. Cada base es un botón
 * con rol y estado seleccionado; el Canvas pinta los rombos debajo de los toques.
 */
@Composable
private fun DiamanteDeLasBases(bases: Bases, alAlternarBase: (Int) -> Unit, modificador: Modifier = Modifier) {
    val primera = stringResource(R.string.estudio_primera_base)
    val segunda = stringResource(R.string.estudio_segunda_base)
    val tercera = stringResource(R.string.estudio_tercera_base)
    // Theme colours are read here, outside the Canvas, because the draw lambda is not a composable
    // scope and cannot read MaterialTheme.
    val tinta = MaterialTheme.colores.tinta
    val tarjeta = MaterialTheme.colores.tarjeta
    val linea = MaterialTheme.colores.linea
    val tamanoBoton = 26.dp
    // The Canvas fills the Box and paints underneath. The three touch boxes are later children of
    // the same Box, so they sit on top of the drawing.
    Box(modificador.height(DIAMANTE_DE_ALTO), contentAlignment = Alignment.TopStart) {
        Canvas(Modifier.matchParentSize()) {
            // Each base is 30% of the shorter canvas side. On a 96 by 72 px area, lado is 21.6 and
            // medio 10.8, so each rotated square spans about 30.5 px from corner to corner.
            val lado = min(size.width, size.height) * 0.30f
            val medio = lado / 2f
            val trazo = 2f
            // Rombo de una base centrado en [centro]; se rellena con tinta cuando está ocupada
            fun rombo(centro: Offset, ocupada: Boolean) {
                // rotate pivots on centro, so the square is laid out axis-aligned around centro
                // and then turned 45° in place into a diamond.
                rotate(45f, centro) {
                    val esquina = Offset(centro.x - medio, centro.y - medio)
                    // The fill is drawn before the outline. An occupied base therefore shows as
                    // solid ink, and an empty one as the card colour inside an ink edge.
                    drawRect(if (ocupada) tinta else tarjeta, esquina, Size(lado, lado))
                    drawRect(tinta, esquina, Size(lado, lado), style = Stroke(trazo))
                }
            }
            // Base centres are fractions of the canvas. Second base is on the middle line at 17%
            // of the height; third and first are at 17% and 83% of the width on the vertical
            // middle. On 96 by 72 they land at about (48, 12.2), (16.3, 36) and (79.7, 36).
            rombo(Offset(size.width / 2f, size.height * 0.17f), bases.segunda)
            rombo(Offset(size.width * 0.17f, size.height / 2f), bases.tercera)
            rombo(Offset(size.width * 0.83f, size.height / 2f), bases.primera)
            // Home plate is an unrotated square of side medio in the line colour, centred at 86%
            // of the height, and no button covers it.
            drawRect(linea, Offset(size.width / 2f - medio / 2f, size.height * 0.86f - medio / 2f), Size(medio, medio))
        }
        // Three invisible 26 dp targets, at TopCenter, CenterStart and CenterEnd, sit roughly over
        // the painted bases. On a 72 dp height the top box is centred at 13 dp, close to second
        // base at about 12.2. Each target reports its base number and exposes the occupied flag as
        // selected.
        Box(Modifier.align(Alignment.TopCenter).size(tamanoBoton)
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alAlternarBase(2) })
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = segunda; selected = bases.segunda })
        // Third base is on the left edge and reports 3.
        Box(Modifier.align(Alignment.CenterStart).size(tamanoBoton)
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alAlternarBase(3) })
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = tercera; selected = bases.tercera })
        // First base is on the right edge and reports 1, which matches the painted diamond seen
        // from home plate.
        Box(Modifier.align(Alignment.CenterEnd).size(tamanoBoton)
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alAlternarBase(1) })
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = primera; selected = bases.primera })
    }
}

/** Dibuja una base como un cuadrado girado 45° alrededor de [centro]:
 * rellena con [tinta] si está ocupada; si no, con [relleno] y contorno. */
private fun DrawScope.dibujarRombo(
    tinta: Color,
    medio: Float,
    lado: Float,
    relleno: Color,
    trazo: Float,
    centro: Offset,
    ocupada: Boolean,
) {
    // Rotates around centro with withTransform. Unlike the rombo helper inside DiamanteDeLasBases,
    // an occupied base here gets no outline: only an empty base is filled with relleno and then
    // stroked with trazo.
    withTransform({ rotate(degrees = 45f, pivot = centro) }) {
        val esquina = Offset(centro.x - medio, centro.y - medio)
        val hueco = Size(lado, lado)
        if (ocupada) {
            drawRect(tinta, topLeft = esquina, size = hueco)
        } else {
            drawRect(relleno, topLeft = esquina, size = hueco)
            drawRect(tinta, topLeft = esquina, size = hueco, style = Stroke(width = trazo))
        }
    }
}

/** Fila del marcador: etiqueta y un punto tocable por cada valor posible. */
@Composable
private fun FilaDeLaCuenta(
    etiqueta: String,
    cuantos: Int,
    valor: Int,
    nombreDelPunto: Int,
    alElegir: (Int) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The 12 sp label keeps the three count rows compact enough to fit beside the 96 dp
        // diamond.
        Text(
            text = etiqueta,
            style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 12.sp),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
        )
        // Draws one dot per possible value. Dot i (counting from 0) stands for the value i + 1 and
        // is filled while i < valor, so with cuantos 3 and valor 2, the first two dots are filled
        // and the third is hollow.
        repeat(cuantos) { i ->
            val lleno = i < valor
            val numero = i + 1
            // numero is the format argument, so each dot gets its own spoken description, such as
            // the cd_bolas string for 2.
            val descripcion = stringResource(nombreDelPunto, numero)
            // Traced taps with valor 2: dot 2 sends 1, dot 3 sends 3, and dot 1 sends 1. The only
            // way to reach 0 is to tap dot 1 while valor is 1.
            Box(
                modifier = Modifier
                    .size(18.dp)
                    .tocable(escala = ESCALA_DEL_ESTUDIO) {
                        // Tocar el punto del valor actual lo baja en uno;
                        // cualquier otro fija el valor en ese punto.
                        alElegir(if (valor == numero) i else numero)
                    }
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = descripcion
                        selected = lleno
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The inner 12 dp circle is filled with ink when the dot is on and only outlined
                // at 1.5 dp when it is off, inside an 18 dp touch box.
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .then(
                            if (lleno) Modifier.background(MaterialTheme.colores.tinta, FormaRedonda)
                            else Modifier.border(1.5.dp, MaterialTheme.colores.tinta, FormaRedonda),
                        ),
                )
            }
        }
    }
}

/**
 * Sets the height shared by the four play buttons and the inning button, so the two kinds line up.
 */
private val ALTO_DE_LA_JUGADA = 52.dp

/**
 * Un botón del formulario de mando: un rótulo de una sola línea, centrado sobre
 * una superficie elevada con cromo, que responde a las pulsaciones a través de
 * [tocable].
 */
@Composable
private fun AccionDeLaJugada(
    rotulo: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The height is fixed; the width comes from the caller's modifier, which in PanelDeBeisbol is
    // weight(1f) within its row.
    Box(
        modificador
            .height(ALTO_DE_LA_JUGADA)
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = MaterialTheme.colores.elevada,
                borde = MaterialTheme.colores.linea2,
            )
            .tocable(onClick = { alTocar() }, escala = ESCALA_DEL_ESTUDIO)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                // The description repeats the visible label, so the merged semantics announce the
                // same word that is shown on screen.
                contentDescription = rotulo
            },
        contentAlignment = Alignment.Center,
    ) {
        // A single line with no ellipsis, so a long label is limited only by the button's width.
        Text(
            rotulo,
            style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 15.sp),
            color = MaterialTheme.colores.tinta, // siempre tinta
            maxLines = 1,
        )
    }
}

// Entry picker panel: header, previous and next entry buttons,
// the half selector and the "ready" action that closes the panel.
@Composable
private fun ElegirLaEntrada(
    entrada: Int,
    mitad: Mitad,
    horizontal: Boolean,
    alCerrar: () -> Unit,
    alCambiarEntrada: (Int) -> Unit,
    alFijarMitad: (Mitad) -> Unit
) {
    val listo = stringResource(R.string.estudio_reloj_listo)
    // Both the header's close button and the ready button below only call alCerrar. Inning and
    // half changes are sent the moment they are tapped, so there is nothing left to confirm.
    CabeceraDelPanel(stringResource(R.string.estudio_entrada)) {
        CerrarElPanel(alCerrar)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(Espacio.xs), verticalAlignment = Alignment.CenterVertically) {
        // The step buttons send relative deltas of -1 and +1, not an absolute inning. Any limit on
        // the inning number is left to alCambiarEntrada.
        BotonDeIcono(stringResource(R.string.estudio_entrada_anterior), IconoDeMenos, { alCambiarEntrada(-1) }, alto = MedidasDelEstudio.ALTO_DE_ACCION)
        // The current inning sits centred between the two steps, in the clock's figure style at 30
        // sp, with the "ª" suffix.
        Text(
            "${entrada}ª",
            Modifier.weight(1f),
            textAlign = TextAlign.Center,
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            style = MaterialTheme.tipo.cifraDelReloj.copy(fontSize = 30.sp)
        )
        BotonDeIcono(stringResource(R.string.estudio_entrada_siguiente), IconoDeSuma, { alCambiarEntrada(1) }, alto = MedidasDelEstudio.ALTO_DE_ACCION)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(Espacio.xs), verticalAlignment = Alignment.Top) {
        // Two equal-width options. The one matching mitad is marked elegida, and a tap sends the
        // absolute half rather than a toggle.
        OpcionDelPanel(stringResource(R.string.estudio_mitad_alta), mitad == Mitad.ALTA, { alFijarMitad(Mitad.ALTA) }, Modifier.weight(1f))
        OpcionDelPanel(stringResource(R.string.estudio_mitad_baja), mitad == Mitad.BAJA, { alFijarMitad(Mitad.BAJA) }, Modifier.weight(1f))
    }
    // The ready button is filled with ink and labelled in sobreTinta. Its description and visible
    // text are the same estudio_reloj_listo string used by the time picker.
    Box(
        Modifier
            .fillMaxWidth()
            .height(MedidasDelEstudio.ALTO_DE_ACCION)
            .cromo(forma = MaterialTheme.shapes.small, fondo = MaterialTheme.colores.tinta)
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alCerrar() })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = listo
            },
        contentAlignment = Alignment.Center
    ) {
        Text(listo, color = MaterialTheme.colores.sobreTinta, maxLines = 1, style = MaterialTheme.tipo.rotuloDeLaEscena)
    }
    // In landscape only, a small gap follows the ready button.
    if (horizontal) Spacer(Modifier.height(Espacio.xs))
}

// ─────────────────────────────────────────────────────────────────────────────
//  PANEL DE FÚTBOL
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun PanelDeFutbol(
    estado: EstadoEstudio,
    horizontal: Boolean,
    alSumarGol: (Lado) -> Unit,
    alRestarGol: (Lado) -> Unit,
    alCorrerODetener: () -> Unit,
    alAbrirPeriodo: () -> Unit,
    alAbrirTiempo: () -> Unit,
    alFijarElTiempo: (Int) -> Unit,
) {
    // Horizontal: tarjetas apiladas y el reloj abajo del todo.
    // Vertical: tarjetas lado a lado y el reloj debajo.
    val unoContenido = @Composable { modificador: Modifier ->
        TarjetaDeEquipo(
            nombre = estado.equipo1,
            goles = estado.marcador1,
            dibujo = estado.escudoLocal,
            nombreQuitar = stringResource(R.string.cd_restar_gol, estado.equipo1),
            nombreSumar = stringResource(R.string.cd_gol_local, estado.equipo1),
            alRestar = remember(alRestarGol) { { alRestarGol(Lado.UNO) } },
            alSumar = remember(alSumarGol) { { alSumarGol(Lado.UNO) } },
            modificador = modificador,
        )
    }
    // Both cards are composable lambdas that take a modifier, so the same card code serves the
    // stacked and the side-by-side layouts. Lado.UNO goes with equipo1, marcador1 and escudoLocal,
    // and Lado.DOS with equipo2, marcador2 and escudoVisitante. Each card's remove and add lambdas
    // are remembered per callback.
    val dosContenido = @Composable { modificador: Modifier ->
        TarjetaDeEquipo(
            nombre = estado.equipo2,
            goles = estado.marcador2,
            dibujo = estado.escudoVisitante,
            nombreQuitar = stringResource(R.string.cd_restar_gol, estado.equipo2),
            nombreSumar = stringResource(R.string.cd_gol_local, estado.equipo2),
            alRestar = remember(alRestarGol) { { alRestarGol(Lado.DOS) } },
            alSumar = remember(alSumarGol) { { alSumarGol(Lado.DOS) } },
            modificador = modificador,
        )
    }
    // Landscape stacks the cards at full width. A weighted spacer then pushes the clock row to the
    // bottom of the column.
    if (horizontal) {
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            unoContenido(Modifier.fillMaxWidth())
            dosContenido(Modifier.fillMaxWidth())
            Spacer(Modifier.weight(1f))
            // horizontal is fixed to true here and false in the other branch, matching the layout
            // chosen around it, not passed through from the caller.
            FilaDelReloj(
                reloj = estado.reloj,
                horizontal = true,
                alCorrerODetener = alCorrerODetener,
                alAbrirPeriodo = alAbrirPeriodo,
                alAbrirTiempo = alAbrirTiempo,
                alFijarElTiempo = alFijarElTiempo,
            )
        }
    } else {
        // Portrait puts both cards in one row at weight(1f) each, and the clock row follows
        // directly below.
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Espacio.sm)) {
                unoContenido(Modifier.weight(1f))
                dosContenido(Modifier.weight(1f))
            }
            FilaDelReloj(
                reloj = estado.reloj,
                horizontal = false,
                alCorrerODetener = alCorrerODetener,
                alAbrirPeriodo = alAbrirPeriodo,
                alAbrirTiempo = alAbrirTiempo,
                alFijarElTiempo = alFijarElTiempo,
            )
        }
    }
}

// The card that shows one team with its name, its goal count and the buttons to
// subtract or add a goal.

@Composable
private fun TarjetaDeEquipo(
    nombre: String,
    goles: Int,
    dibujo: Bitmap?,
    nombreQuitar: String,
    nombreSumar: String,
    alRestar: () -> Unit,
    alSumar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The card has a tarjeta background with a linea border. The padding is applied after cromo,
    // so it insets the content, not the card's frame.
    Column(
        modifier = modificador
            .cromo(MaterialTheme.shapes.small, MaterialTheme.colores.tarjeta, MaterialTheme.colores.linea)
            .padding(
                horizontal = MedidasDelEstudio.RELLENO_LATERAL_CHICO,
                vertical = MedidasDelEstudio.RELLENO_LATERAL_CHICO,
            ),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // Shield, name and goal count share one line. The name's weight keeps the count flush
        // right, and the start padding separates it from the shield.
        Row(verticalAlignment = Alignment.CenterVertically) {
            EscudoDeEquipo(dibujo)
            Text(
                text = nombre,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = Espacio.sm),
                color = MaterialTheme.colores.tinta,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                // Un poco menor que el resto de las etiquetas, en una sola
                // línea.
                style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 15.sp),
            )
            // The goal count uses cifraDelEquipo at its theme size, unlike the baseball rows,
            // which enlarge it to 28 sp.
            Text(
                text = "$goles",
                color = MaterialTheme.colores.tinta,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = MaterialTheme.tipo.cifraDelEquipo,
            )
        }

        // El botón de gol es el protagonista: ancho, con el "+" dentro de
        // un círculo. El de quitar queda chiquito, a su izquierda, así no
        // se confunden.
        Row(horizontalArrangement = Arrangement.spacedBy(Espacio.xs), verticalAlignment = Alignment.Top) {
            // The remove button is an ALTO_DE_ACCION square on a transparent surface, and its icon
            // is tinted atenuado. The goal button fills the rest of the row by weight.
            Box(
                modifier = Modifier
                    .size(MedidasDelEstudio.ALTO_DE_ACCION)
                    .cromo(MaterialTheme.shapes.small, Color.Transparent)
                    .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = alRestar)
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = nombreQuitar
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no description because the parent merges semantics and announces
                // nombreQuitar for the whole button.
                Icon(
                    imageVector = IconoDeMenos,
                    contentDescription = null,
                    modifier = Modifier.size(Icono.chico),
                    tint = MaterialTheme.colores.atenuado,
                )
            }

            // The add button passes alSumar straight to tocable. PanelDeFutbol has already
            // remembered that lambda per alSumarGol, so a tap adds a goal for the card's own side.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(MedidasDelEstudio.ALTO_DE_ACCION)
                    .cromo(MaterialTheme.shapes.small, MaterialTheme.colores.elevada, MaterialTheme.colores.linea2)
                    .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = alSumar)
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = nombreSumar
                    },
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .background(MaterialTheme.colores.tinta, FormaRedonda),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = IconoDeSumaDelEstudio,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = MaterialTheme.colores.sobreTinta,
                    )
                }
                // The label is limited to one line with an ellipsis, so in portrait a narrow
                // half-width card shortens the word instead of wrapping it.
                Text(
                    text = stringResource(R.string.estudio_gol),
                    color = MaterialTheme.colores.tinta,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}

// The period picker of the sports panel: a header with a close button and a list of
// period options, laid out in a column or a row depending on orientation.

@Composable
private fun ElegirElPeriodo(
    reloj: RelojDelPartido,
    horizontal: Boolean,
    alCerrar: () -> Unit,
    alElegir: (Int) -> Unit,
) {
    CabeceraDelPanel(stringResource(R.string.estudio_periodo)) { CerrarElPanel(alCerrar) }
    // Landscape lists the periods vertically at full width; portrait lays them in one row.
    if (horizontal) {
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.xs)) {
            // Options are identified by list index: tapping option i calls alElegir(i), and
            // ContenidoDeLaCaja closes the picker before forwarding i. The highlight compares text
            // with reloj.periodo, so two entries with the same text would both show as chosen. The
            // remember keyed by alElegir and i keeps one lambda per slot.
            reloj.periodos.forEachIndexed { i, s ->
                OpcionDelPanel(
                    texto = s,
                    elegida = s == reloj.periodo,
                    alTocar = remember(alElegir, i) { { alElegir(i) } },
                    modificador = Modifier.fillMaxWidth(),
                )
            }
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            verticalAlignment = Alignment.Top,
        ) {
            // In the row layout each option gets weight(1f), so every period receives an equal
            // share of the width, however many there are.
            reloj.periodos.forEachIndexed { i, s ->
                OpcionDelPanel(
                    texto = s,
                    elegida = s == reloj.periodo,
                    alTocar = remember(alElegir, i) { { alElegir(i) } },
                    modificador = Modifier.weight(1f),
                )
            }
        }
    }
}

// ----------------------------------------------------------------------------------------------

@Composable
private fun EscribirElTiempo(
    reloj: RelojDelPartido,
    horizontal: Boolean,
    alCerrar: () -> Unit,
    alAplicar: (Int) -> Unit
) {
    // The typed digits live only in this composable, so they start empty each time the picker
    // opens and disappear when it closes.
    var escrito by remember { mutableStateOf("") }
    // Lo tecleado se rellena con ceros a la izquierda hasta cuatro cifras (mmss).
    val cuatro = escrito.padStart(4, '0')
    // leer always receives four digits: "5" becomes "0005", and "1234" stays as it is.
    val lectura = CorreccionDelTiempo.leer(cuatro)
    // Nothing typed means there is nothing to apply. Otherwise the reading and the current clock
    // seconds go to CorreccionDelTiempo.segundos, and a null result disables the done button.
    val aplicable = if (escrito.isEmpty()) null
    else CorreccionDelTiempo.segundos(lectura, reloj.segundos)
    // invalido only switches the display to the warning text colour; whether the done button is
    // enabled depends on aplicable.
    val invalido = lectura is LecturaDelTiempo.Invalido
    // Empty input previews the current clock through GestoDelTiempo.texto. Otherwise the padded
    // digits show as mm:ss, so typing "125" displays "01:25".
    val mostrado = if (escrito.isEmpty()) GestoDelTiempo.texto(reloj.segundos)
    else cuatro.take(2) + ":" + cuatro.drop(2)
    val listo = stringResource(R.string.estudio_reloj_listo)
    CabeceraDelPanel(stringResource(R.string.estudio_tiempo)) { CerrarElPanel(alCerrar) }
    Text(
        text = mostrado,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Espacio.xs),
        color = if (invalido) MaterialTheme.extra.warnText else MaterialTheme.colores.tinta,
        textAlign = TextAlign.Center,
        maxLines = 1,
        style = MaterialTheme.tipo.cifraDelReloj
    )
    // The keypad is laid out like a phone. The blank cell in the last row keeps "0" under "8" and
    // "⌫" under "9".
    val filas = listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
        listOf("", "0", "⌫")
    )
    for (fila in filas) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            verticalAlignment = Alignment.Top
        ) {
            // Each cell takes weight(1f), so each row splits into three equal columns, the blank
            // cell included.
            for (n in fila) {
                // The blank cell gets neither a surface nor a click; it is only an equal-width gap
                // of the same height.
                val vacia = n.isEmpty()
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(
                            if (horizontal) MedidasDelEstudio.ALTO_DE_LA_TECLA
                            else MedidasDelEstudio.ALTO_DE_LA_TECLA_VERTICAL
                        )
                        .then(
                            if (vacia) Modifier
                            else Modifier
                                .cromo(MaterialTheme.shapes.small,
                                    MaterialTheme.colores.elevada,
                                    MaterialTheme.colores.linea2)
                                .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = remember(n) {
                                    {
                                        // Backspace removes the last digit and leaves "" when
                                        // nothing is typed. Digits are added only while fewer than
                                        // four are present, so escrito never exceeds four
                                        // characters. Keying remember on n alone is enough because
                                        // escrito is read and written through the state delegate
                                        // at tap time.
                                        escrito = if (n == "⌫")
                                            escrito.dropLast(1)
                                        else if (escrito.length < 4)
                                            escrito + n
                                        else escrito
                                    }
                                })
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    if (!vacia) Text(
                        text = n,
                        color = MaterialTheme.colores.tinta,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge
                    )
                }
            }
        }
    }
    // The done button is enabled when nothing has been typed or when aplicable is non-null. Its
    // border comes from bordeSegunHabilitado with the same condition.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MedidasDelEstudio.ALTO_DE_ACCION)
            .cromo(MaterialTheme.shapes.small,
                MaterialTheme.colores.tinta,
                bordeSegunHabilitado(
                    escrito.isEmpty() || aplicable != null
                ))
            .tocable(
                escrito.isEmpty() || aplicable != null,
                ESCALA_DEL_ESTUDIO,
                onClick = remember(aplicable, alCerrar, alAplicar) {
                    {
                        // Empty input closes without applying, so opening and confirming leaves
                        // the clock untouched. With a value, the seconds are applied and then the
                        // picker closes.
                        if (escrito.isEmpty()) alCerrar()
                        else if (aplicable != null) {
                            alAplicar(aplicable)
                            alCerrar()
                        }
                    }
                })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = listo
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = listo,
            color = MaterialTheme.colores.sobreTinta,
            maxLines = 1,
            style = MaterialTheme.tipo.rotuloDeLaEscena
        )
    }
}

/**
 * Returns the current text of a MutableState holder. alConfirmar uses it to choose between closing
 * and applying.
 */
private fun textoDelEscrito(escrito: MutableState<String>) = escrito.value

/**
 * Replaces the whole text at once. Nothing here enforces the keypad's four-digit limit.
 */
private fun fijarTextoEscrito(escrito: MutableState<String>, s: String) {
    escrito.value = s
}

/** Confirms the entered number if it is valid; empty closes; invalid does nothing. */
private fun alConfirmar(alCerrar: () -> Unit, aplicable: Int?, alAplicar: (Int) -> Unit, escrito: MutableState<String>) {
    // Empty text closes. Otherwise a non-null aplicable is passed to alAplicar and a null one does
    // nothing. Unlike the done action inside EscribirElTiempo, this path does not call alCerrar
    // after applying.
    if (textoDelEscrito(escrito).isEmpty()) {
        alCerrar()
    } else {
        aplicable?.let(alAplicar)
    }
}

@Composable
private fun bordeSegunHabilitado(habilitado: Boolean): Color? =
    if (habilitado) null else MaterialTheme.colores.atenuado2
