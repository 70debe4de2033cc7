/*
 * Chooses the one most urgent studio notice and draws it as an overlay band. avisoDe reads the
 * model's connection, publication, battery and message state and tests the cases in a fixed
 * priority order. It returns an Aviso with a title, an optional body and an optional action label
 * and action, or null when nothing applies. BandaDeAviso renders that Aviso and shows a tappable
 * action box only when the notice has an action label. Both functions are composable because
 * avisoDe resolves string resources while it builds the notice.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.EstadoConexion
import com.briretix.tallycast.ui.theme.Acento
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/** El aviso más urgente del estudio, o null si no hay ninguno. */
@Composable
fun avisoDe(modelo: ModeloEstudio): Aviso? {
    // Only the first finished publication and the first outlet in each connection state are used,
    // so notices name a single outlet even when several match.
    val estado = modelo.estado
    val terminada = estado.publicacionesTerminadas.firstOrNull()
    val caido = estado.salidas.firstOrNull { it.estado == EstadoConexion.SIN_CONEXION }
    val alAire = estado.salidas.firstOrNull { it.estado == EstadoConexion.AL_AIRE }
    val bateria = modelo.bateria
    // The branches are a priority list and the first true one wins, so a missing camera permission
    // hides a network loss, and so on down the list.
    return when {
        modelo.faltaPermisoDeCamara -> Aviso(
            titulo = stringResource(R.string.studio_camera_permission),
            accion = stringResource(R.string.action_grant_permission),
            enAccion = AccionDeLaBanda.PEDIR_PERMISO,
        )
        // With no network, the title names the dropped outlet if there is one and otherwise says
        // it is reconnecting. The body names an outlet still on air if there is one and otherwise
        // says the studio is offline.
        modelo.sinRed -> Aviso(
            titulo = caido?.let { stringResource(R.string.estudio_red_cortada, it.nombre) }
                ?: stringResource(R.string.studio_reconnecting),
            cuerpo = alAire?.let { stringResource(R.string.estudio_red_sigue, it.nombre) }
                ?: stringResource(R.string.studio_offline),
        )
        // A finished publication is reported only while the studio is not broadcasting.
        !estado.emitiendo && terminada != null -> Aviso(
            titulo = stringResource(R.string.estudio_publicacion_terminada, terminada),
            accion = stringResource(R.string.estudio_volver_al_armado),
            enAccion = AccionDeLaBanda.VOLVER_AL_ARMADO,
        )
        // Battery below 20 while not charging. Integer math rounds the minutes down, so 15% gives
        // 15*7/5 = 21 and 19% gives 133/5 = 26.
        bateria != null && bateria < 20 && !modelo.cargando -> Aviso(
            titulo = stringResource(R.string.estudio_bateria_avisar, bateria),
            cuerpo = stringResource(R.string.estudio_bateria_aviso, minutosQueQuedan(bateria)),
        )
        // This branch is reached only when the network is up, so it covers a single outlet that
        // dropped while the others still connect.
        caido != null -> Aviso(
            titulo = stringResource(R.string.estudio_red_cortada, caido.nombre),
            cuerpo = alAire?.let { stringResource(R.string.estudio_red_sigue, it.nombre) }
                ?: stringResource(R.string.estudio_red_reconectando),
        )
        // The model's free-text message is the lowest-priority notice and is shown as a title with
        // no body or action.
        estado.mensaje != null -> Aviso(titulo = estado.mensaje)
        else -> null
    }
}

/** Estimación de los minutos que quedan a partir del porcentaje de batería. */
private fun minutosQueQuedan(bateria: Int): Int = bateria.coerceAtLeast(0) * 7 / 5

/**
 * Banda de aviso en superposición: título, cuerpo opcional y, si el aviso
 * ofrece una acción, un botón que llama a [alTocar].
 *
 * El título se resalta con el color de acento cuando lleva cuerpo.
 */
@Composable
fun BandaDeAviso(
    aviso: Aviso,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The text column takes the remaining width through weight, while the action box keeps its own
    // width, so long titles are cut short before the button is squeezed.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .cromo(MaterialTheme.shapes.small, FondoDeLaBanda)
            .padding(start = Espacio.lg, top = Espacio.sm, end = Espacio.sm, bottom = Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = aviso.titulo.uppercase(),
                style = MaterialTheme.tipo.tituloDelAviso,
                color = if (aviso.cuerpo != null) Acento.repeticion else TextoDeLaBanda,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The body appears only when the notice has one and may wrap to at most two lines.
            aviso.cuerpo?.let { cuerpo ->
                Text(
                    text = cuerpo,
                    style = MaterialTheme.typography.bodySmall,
                    color = CuerpoDeLaBanda,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The band never reads enAccion. A tap only calls alTocar, so the caller decides what the
        // action does.
        aviso.accion?.let { accion ->
            Box(
                modifier = Modifier
                    .heightIn(min = 40.dp)
                    .cromo(MaterialTheme.shapes.small, Color.Transparent, TextoDeLaBanda)
                    .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alTocar() })
                    .semantics(mergeDescendants = true) {
                        // Merging the descendants lets accessibility services announce the action
                        // label as one button rather than as loose text.
                        role = Role.Button
                        contentDescription = accion
                    }
                    .padding(horizontal = Espacio.lg),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = accion,
                    style = MaterialTheme.typography.labelLarge,
                    color = TextoDeLaBanda,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                )
            }
        }
    }
}

// Colores fijos de la banda, fuera del esquema del tema.
private val FondoDeLaBanda = Color(0xFF161616)
/**
 * Light text on the dark band background, also used for the action box border and label.
 */
private val TextoDeLaBanda = Color(0xFFF4F3EF)
/**
 * Slightly dimmer than TextoDeLaBanda, so the body reads as secondary to the title.
 */
private val CuerpoDeLaBanda = Color(0xFFD4D3CE)
