/*
 * Builds the studio's broadcast panel in Compose. One entry point picks one of three layouts from
 * two open-panel flags: the scene picker, the zoom block, or the main controls. The main controls
 * are a scene button, a row pairing the replay button with the mic button, an optional zoom
 * button, and a primary action whose label and callback follow the replay and on-air fields of
 * EstadoEstudio. No tap is handled here; each control forwards to a lambda in AccionesDeEstudio or
 * to the exit and finish callbacks the caller passes in. The mic level arrives as a StateFlow and
 * is read only inside the meter.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.barrasDelNivel
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.estudio.conClip
import com.briretix.tallycast.ui.DatosDeLaEscena
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.componentes.IconoDeChevronAbajo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable
import kotlinx.coroutines.flow.StateFlow
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/**
 * Entry point of the panel. When escenasAbiertas and zoomAbierto are both true, the scene picker
 * wins, because the when checks it first. horizontal goes to both CajaDelPanel and the scene
 * picker, and in the main controls it also adds a weighted spacer before the primary action.
 * conCaja and modificador go straight to CajaDelPanel.
 */
@Composable
fun PanelDeEmision(
    estado: EstadoEstudio,
    nivelDelMicro: StateFlow<Float>,
    horizontal: Boolean,
    escenasAbiertas: Boolean,
    zoomAbierto: Boolean,
    acciones: AccionesDeEstudio,
    datos: DatosDeLaEscena,
    medios: MediosDelCarrusel,
    orientacion: Orientacion,
    alPedirSalir: () -> Unit,
    alPedirTerminar: () -> Unit,
    faltaPermiso: Boolean = false,
    conCaja: Boolean = true,
    modificador: Modifier = Modifier,
) {
    CajaDelPanel(horizontal, modificador, conCaja) {
        when {
            escenasAbiertas -> SelectorDeEscenas(
                escenaActiva = estado.escenaActiva,
                escenas = estado.escenas,
                horizontal = horizontal,
                datos = datos,
                medios = medios,
                orientacion = orientacion,
                alElegir = acciones.alElegirEscena,
                alEditar = { acciones.alEditarEscena(estado.escenaActiva) },
                alCerrar = acciones.alCerrarPanelDeEscenas,
            )

            // The close button calls the same toggle that opens zoom from the main controls, so
            // one callback flips the panel in both directions.
            zoomAbierto -> {
                CabeceraDelPanel(
                    titulo = stringResource(R.string.cd_barra_de_zoom),
                ) {
                    CerrarElPanel(acciones.alAlternarZoom)
                }
                BloqueDeZoom(estado.zoom, acciones.alFijarZoom)
            }

            else -> {
                BotonDeLaEscena(
                    nombre = estado.escenaActiva.nombre,
                    alTocar = acciones.alAlternarPanelDeEscenas,
                )
                // Repetición y micro lado a lado.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The lambda has three outcomes. When something is armed, the tap closes the
                    // replay. When nothing is armed and no clip is on air, it opens the replay.
                    // When a clip is on air and nothing is armed, the tap does nothing.
                    BotonDeLaRepeticion(
                        estado = estado,
                        alTocar = {
                            // Con la repetición ARMADA, el mismo gesto la baja.
                            if (estado.repeticion != null) {
                                acciones.alCerrarLaRepeticion()
                            } else if (!estado.aire.conClip) {
                                acciones.alAbrirLaRepeticion()
                            }
                        },
                        modificador = Modifier.weight(1f),
                    )
                    BotonDelMicro(
                        silenciado = estado.microSilenciado,
                        nivelDelMicro = nivelDelMicro,
                        alTocar = acciones.alAlternarMicro,
                    )
                }
                // The zoom button row is composed only when the zoom state offers zoom. The
                // trailing weighted spacer keeps the single button at the start of the row.
                if (estado.zoom.ofrecido) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BotonDeIcono(
                            icono = IconoDeZoom,
                            nombre = stringResource(R.string.cd_zoom_abrir),
                            alTocar = acciones.alAlternarZoom,
                        )
                        Spacer(Modifier.weight(1f))
                    }
                }
                // In horizontal layout this spacer takes the spare space in the panel's scope, so
                // the primary action sits after it instead of directly under the zoom row.
                if (horizontal) Spacer(Modifier.weight(1f))
                LaAccionPrincipal(
                    estado = estado,
                    faltaPermiso = faltaPermiso,
                    alPedirSalir = alPedirSalir,
                    alPedirTerminar = alPedirTerminar,
                    acciones = acciones,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * El botón de la escena, cromado: fondo elevado, hairline y el chevrón al final.
 */
@Composable
private fun BotonDeLaEscena(
    nombre: String,
    alTocar: () -> Unit,
) {
    // The description is resolved once and put on the merged semantics node. The two icons pass
    // null descriptions, so they add nothing to that node.
    val descripcion = stringResource(R.string.escena_pildora_cambiar)
    // The modifier order matters. cromo and tocable come before padding, so the background, border
    // and touch area cover the padded edges too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(MedidasDelEstudio.ALTO_DE_LA_ESCENA)
            .cromo(
                MaterialTheme.shapes.small,
                MaterialTheme.colores.elevada,
                MaterialTheme.colores.linea2,
            )
            .tocable(escala = ESCALA_DEL_ESTUDIO) { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = descripcion
            }
            .padding(start = MedidasDelEstudio.RELLENO_LATERAL, end = Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = IconoDeEscena,
            contentDescription = null,
            modifier = Modifier.size(Icono.chico),
            tint = MaterialTheme.colores.tinta,
        )
        // The name takes the width left between the two icons, stays on one line, and ends with an
        // ellipsis when too long.
        Text(
            text = nombre,
            style = MaterialTheme.tipo.tituloDelPanel,
            color = MaterialTheme.colores.tinta,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Icon(
            imageVector = IconoDeChevronAbajo,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colores.tinta,
        )
    }
}

/**
 * El botón de la repetición: la abre, la cancela si está armada y queda
 * deshabilitado mientras hay un clip al aire.
 */
@Composable
private fun BotonDeLaRepeticion(
    estado: EstadoEstudio,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The label has three cases, and armed is checked before emitting. For example, with a replay
    // armed while a clip is on air, the label reads as cancel even though the button is disabled.
    val emitiendo = estado.aire.conClip
    val armada = estado.repeticion != null
    val descripcion = when {
        armada -> stringResource(R.string.repeticion_cancelar)
        emitiendo -> stringResource(R.string.estudio_repitiendo)
        else -> stringResource(R.string.repeticion_titulo)
    }
    // While a clip is on air, the button is dimmed to 0.6 alpha, tocable gets habilitado = false,
    // and the semantics mark it disabled. Touch and accessibility both see the same state.
    Row(
        modifier = modificador
            .height(MedidasDelEstudio.ALTO_DEL_MICRO)
            .alpha(if (emitiendo) 0.6f else 1f)
            .cromo(
                MaterialTheme.shapes.small,
                MaterialTheme.colores.tarjeta,
                MaterialTheme.colores.tinta,
            )
            .tocable(habilitado = !emitiendo, escala = ESCALA_DEL_ESTUDIO) { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = descripcion
                if (emitiendo) disabled()
            }
            .padding(horizontal = Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = IconoDeRepeticion,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colores.tinta,
        )
        // The visible text is the same string as the spoken description. It steps between 10 and
        // 12 sp so longer labels fit on one line.
        Text(
            text = descripcion,
            style = MaterialTheme.tipo.rotuloDeLaEscena,
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            autoSize = TextAutoSize.StepBased(minFontSize = 10.sp, maxFontSize = 12.sp),
        )
    }
}

/**
 * El botón cromado del micro: el glifo y, con el micro abierto, el medidor debajo.
 * Silenciado, el fondo se llena de tinta y el glifo se invierte.
 */
@Composable
private fun BotonDelMicro(
    silenciado: Boolean,
    nivelDelMicro: StateFlow<Float>,
    alTocar: () -> Unit,
) {
    // The label names what the tap will do: when muted it offers to activate the mic, otherwise to
    // silence it.
    val descripcion = stringResource(
        if (silenciado) R.string.btn_micro_activar else R.string.btn_micro_silenciar,
    )
    // The height is ALTO_DEL_MICRO, the same height given to the replay button, so the two line up
    // in their row. When muted, the fill becomes tinta and the border is passed as null.
    Column(
        modifier = Modifier
            .size(MedidasDelEstudio.ANCHO_DEL_MICRO, MedidasDelEstudio.ALTO_DEL_MICRO)
            .cromo(
                MaterialTheme.shapes.small,
                if (silenciado) MaterialTheme.colores.tinta else MaterialTheme.colores.elevada,
                if (silenciado) null else MaterialTheme.colores.linea2,
            )
            .tocable(escala = ESCALA_DEL_ESTUDIO) { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = descripcion
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The glyph and its tint both swap with the mute state, so the glyph stays readable on the
        // dark fill.
        Icon(
            painter = painterResource(
                if (silenciado) R.drawable.ic_estudio_micro_off else R.drawable.ic_estudio_micro,
            ),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (silenciado) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
        )
        // The icon is a plain placeholder, so a word says what the button is.
        Text(
            text = stringResource(R.string.estudio_chequeo_micro),
            style = MaterialTheme.tipo.rotuloDeLaEscena,
            color = if (silenciado) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(minFontSize = 8.sp, maxFontSize = 10.sp),
        )
        // El medidor solo se muestra con el micro abierto.
        if (!silenciado) {
            // While muted, the meter is not composed, so the level flow is not collected at all
            // until the mic opens again.
            MedidorDelMicro(nivelDelMicro, Modifier.padding(top = 2.dp))
        }
    }
}

/**
 * El VU del micro: cinco barritas de alto creciente que se encienden según el nivel.
 */
@Composable
fun MedidorDelMicro(
    nivelDelMicro: StateFlow<Float>,
    modificador: Modifier = Modifier,
) {
    // collectAsState starts from the flow's current value, and each new emission recomposes this
    // meter.
    val nivel by nivelDelMicro.collectAsState()
    // Each bar's index is compared with this count, and a bar is lit when its index is below it. A
    // count of 0 lights none, and 5 or more lights all five. For example, 3 lights the 3, 5 and 6
    // dp bars.
    val encendidas = barrasDelNivel(nivel)
    Row(
        modifier = modificador,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The heights are in dp. Because the row aligns to the bottom, the five 3 dp wide bars
        // form a rising staircase with 2 dp gaps.
        listOf(3, 5, 6, 8, 10).forEachIndexed { índice, altoBase ->
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(altoBase.dp)
                    .background(if (índice < encendidas) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2),
            )
        }
    }
}

/**
 * La acción principal: pasar la repetición, volver al vivo, salir en vivo o terminar.
 * Sin permiso, salir en vivo queda deshabilitado.
 */
@Composable
private fun LaAccionPrincipal(
    estado: EstadoEstudio,
    faltaPermiso: Boolean,
    alPedirSalir: () -> Unit,
    alPedirTerminar: () -> Unit,
    acciones: AccionesDeEstudio,
    modifier: Modifier = Modifier,
) {
    // Con la repetición armada, el botón la pasa al aire.
    val repeticion = estado.repeticion
    // The branch order decides the action. An armed replay comes first, even with a clip on air.
    // Next, a clip on air offers a return to live. Then, when not broadcasting, the action is go
    // live. Otherwise it is finish.
    when {
        // The local val lets the lambda use repeticion.fragmento without a null check. The button
        // is enabled only when the armed fragment has a positive length in milliseconds, so a 0 ms
        // fragment shows but cannot be sent.
        repeticion != null -> BotonPrincipal(
            texto = stringResource(R.string.estudio_pasar_repeticion),
            clase = ClaseDeLaAccion.PASAR,
            // Emite el fragmento armado.
            alTocar = { acciones.alEmitirLaRepeticion(repeticion.fragmento) },
            modificador = modifier,
            habilitado = repeticion.fragmento.largoMs > 0,
        )

        // Con un clip al aire, la acción principal es volver al vivo.
        estado.aire.conClip -> BotonPrincipal(
            texto = stringResource(R.string.aire_volver_al_vivo),
            clase = ClaseDeLaAccion.VOLVER,
            alTocar = acciones.alVolverAlVivo,
            modificador = modifier,
        )

        // This branch is reached only with nothing armed and no clip on air. Go-live gets habilitado
        // = !faltaPermiso, and ending gets the only long-press hint as its spoken name.
        !estado.emitiendo -> BotonPrincipal(
            texto = stringResource(R.string.studio_go_live),
            clase = ClaseDeLaAccion.SALIR,
            habilitado = !faltaPermiso,
            alTocar = alPedirSalir,
            modificador = modifier,
        )

        else -> BotonPrincipal(
            texto = stringResource(R.string.estudio_terminar),
            clase = ClaseDeLaAccion.TERMINAR,
            alTocar = alPedirTerminar,
            modificador = modifier,
            nombre = stringResource(R.string.studio_parar),
        )
    }
}
