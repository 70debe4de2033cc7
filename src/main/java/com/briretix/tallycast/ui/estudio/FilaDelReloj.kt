package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.briretix.tallycast.R
import com.briretix.tallycast.estudio.RelojDelPartido
import com.briretix.tallycast.ui.componentes.IconoDeChevronAbajo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.extra
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/**
 * La fila del reloj del partido: el periodo actual y el tiempo con su play/pause.
 *
 * El tiempo es el protagonista de la fila — en tinta si el reloj está corriendo
 * y atenuado si no. Tocarlo abre el editor de tiempo; arrastrarlo lo ajusta
 * ([GestoDelTiempo]).
 *
 * Dos formas según [horizontal]:
 *  - **false:** una fila — periodo · tiempo · ▶.
 *  - **true:** el tiempo toma toda la fila y el periodo baja a una segunda,
 *    con el ▶ a un costado.
 *
 * Compose puro: recibe la lectura ([RelojDelPartido]) y los toques.
 */
@Composable
fun FilaDelReloj(
    reloj: RelojDelPartido,
    horizontal: Boolean,
    alCorrerODetener: () -> Unit,
    alAbrirPeriodo: () -> Unit,
    alAbrirTiempo: () -> Unit,
    alFijarElTiempo: (Int) -> Unit,
    modificador: Modifier = Modifier
) {
    // Without a clock, nothing is drawn and no gesture is installed.
    if (!reloj.tieneReloj) return

    val densidad = LocalDensity.current

    // El gesto de ajustar vive entero acá: el tiempo al empezar el arrastre y
    // cuánto se movió desde entonces.
    var baseDelGesto by remember { mutableStateOf<Int?>(null) }
    var arrastre by remember { mutableStateOf(Offset.Zero) }
    // pointerInput(Unit) below never restarts, so its lambdas keep whatever they first captured.
    // These updated states let a drag start from the current time and report through the current
    // callback, not the ones from the first composition.
    val segundosAlDia by rememberUpdatedState(reloj.segundos)
    val alFijarAlDia by rememberUpdatedState(alFijarElTiempo)

    // A drag is in progress exactly while baseDelGesto holds the start time.
    val ajustando = baseDelGesto != null
    // While a drag is active, the shown time is the preview built from the start time plus the
    // accumulated drag, not the live clock.
    val segundos = baseDelGesto?.let { inicio ->
        with(densidad) { GestoDelTiempo.destino(inicio, arrastre.x.toDp().value, arrastre.y.toDp().value) }
    } ?: reloj.segundos

    // The Unit key keeps one gesture coroutine across recompositions, so each clock tick does not
    // cancel a drag that is in progress.
    val gesto = Modifier.pointerInput(Unit) {
        detectDragGestures(
            onDragStart = {
                baseDelGesto = segundosAlDia
                arrastre = Offset.Zero
            },
            onDragEnd = {
                val base = baseDelGesto
                val movimiento = arrastre
                baseDelGesto = null
                arrastre = Offset.Zero
                if (base != null) {
                    // This uses the same formula as the preview, from the values read before the
                    // state was cleared. The committed time therefore matches what was on screen
                    // when the finger lifted.
                    val destino = with(densidad) {
                        GestoDelTiempo.destino(base, movimiento.x.toDp().value, movimiento.y.toDp().value)
                    }
                    // Only a finished drag commits a time. A cancelled drag clears the state and
                    // never reaches this call, so the display returns to reloj.segundos.
                    alFijarAlDia(destino)
                }
            },
            onDragCancel = {
                baseDelGesto = null
                arrastre = Offset.Zero
            },
            onDrag = { _, delta -> arrastre += delta }
        )
    }

    // Composición única del tiempo: gesto y colores idénticos en vertical y
    // horizontal — sólo cambia el reparto del espacio (que lo decide quien llama).
    val cajaDelTiempo: @Composable (Modifier) -> Unit = { ancho ->
        CajaDelTiempo(
            segundos = segundos,
            corriendo = reloj.corriendo,
            ajustando = ajustando,
            alTocar = alAbrirTiempo,
            modificador = ancho.then(gesto)
        )
    }

    if (horizontal) {
        Column(
            modifier = modificador.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.Start
        ) {
            // In the stacked layout, the time spans the full width on its own first row.
            cajaDelTiempo(Modifier.fillMaxWidth())
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.md),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In the stacked layout, the chip takes all the width left beside the fixed-size
                // play button.
                ChipDelPeriodo(
                    periodo = reloj.periodo,
                    alTocar = alAbrirPeriodo,
                    modificador = Modifier.weight(1f)
                )
                BotonDeCorrer(reloj.corriendo, alCorrerODetener)
            }
        }
    } else {
        Row(
            modifier = modificador.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // El periodo y el tiempo cuentan el mismo reloj: sólo uno lleva panel.
            ChipDelPeriodo(reloj.periodo, alAbrirPeriodo)
            // In the single row, the time takes whatever width the chip and the button leave.
            cajaDelTiempo(Modifier.weight(1f))
            BotonDeCorrer(reloj.corriendo, alCorrerODetener)
        }
    }
}

/**
 * El tiempo en grande, sobre el fondo del panel — sin recuadro propio.
 *
 * En tinta con el reloj corriendo, atenuado cuando está parado y en otro color
 * mientras se ajusta. Tocable entero; el arrastre lo añade quien llama.
 */
@Composable
private fun CajaDelTiempo(
    segundos: Int,
    corriendo: Boolean,
    ajustando: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier
) {
    val color = when {
        // Adjusting is checked first, so the adjust colour wins even while the clock is running.
        ajustando -> MaterialTheme.extra.warnText
        corriendo -> MaterialTheme.colores.tinta
        else -> MaterialTheme.colores.atenuado2
    }
    val descripcion = stringResource(R.string.estudio_tiempo_escribir)
    Row(
        modifier = modificador
            .height(MedidasDelEstudio.ALTO_DEL_TIEMPO)
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClickLabel = descripcion, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                // This sets the same label on the merged node, so it is announced as one button
                // rather than as the digits and the pause tag.
                contentDescription = descripcion
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = GestoDelTiempo.texto(segundos),
            color = color,
            maxLines = 1,
            style = MaterialTheme.tipo.cifraDelReloj
        )
        // Con el reloj parado y sin ajuste, un PAUSA discreto junto al número.
        if (!corriendo && !ajustando) {
            // The pause tag is hidden while adjusting, because the number then shows a preview
            // rather than the stopped clock.
            Text(
                text = stringResource(R.string.estudio_pausa),
                modifier = Modifier.padding(start = Espacio.xs),
                color = MaterialTheme.colores.atenuado,
                maxLines = 1,
                style = MaterialTheme.tipo.aireDelChip
            )
        }
    }
}

/**
 * El periodo actual en un recuadro con borde; tocarlo avanza el periodo.
 */
@Composable
fun ChipDelPeriodo(
    periodo: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier
) {
    val descripcion = stringResource(R.string.estudio_reloj_avanzar_periodo)
    Row(
        modifier = modificador
            .height(MedidasDelEstudio.ALTO_DE_ACCION)
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = MaterialTheme.colores.elevada,
                borde = MaterialTheme.colores.linea2
            )
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClickLabel = descripcion, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = descripcion
            }
            .padding(start = MedidasDelEstudio.RELLENO_LATERAL_CHICO, end = Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = periodo,
            modifier = Modifier.weight(1f, fill = false),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.tipo.tituloDelPanel
        )
        Icon(
            imageVector = IconoDeChevronAbajo,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colores.tinta
        )
    }
}

/**
 * El play del reloj: un bloque de tinta con ▶ para correr o ┃┃ para detener.
 */
@Composable
private fun BotonDeCorrer(
    corriendo: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier
) {
    // The label names the action the tap performs, matching the icon.
    val descripcion = stringResource(
        if (corriendo) R.string.estudio_reloj_detener else R.string.estudio_reloj_correr
    )
    // Sobretinta: el contraste sobre el fondo de tinta.
    val tinte = MaterialTheme.colores.sobreTinta
    Box(
        modifier = modificador
            .size(MedidasDelEstudio.ALTO_DE_ACCION)
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = MaterialTheme.colores.tinta
            )
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = descripcion
            },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            // ▶ corre · ┃┃ pausa: el ícono nombra la acción, no el estado actual.
            imageVector = if (corriendo) IconoDePausa else IconoDeCorrer,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = tinte
        )
    }
}
