package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.EstadoConexion
import com.briretix.tallycast.core.Salida
import com.briretix.tallycast.estudio.Aire
import com.briretix.tallycast.estudio.EstadoDelAire
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.streaming.TextoDelDirecto
import com.briretix.tallycast.ui.theme.Acento
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.estado
import com.briretix.tallycast.ui.theme.extra
import com.briretix.tallycast.ui.theme.tipo

/**
 * El panel de estado del estudio, siempre a la vista:
 *   - un punto de color + el rótulo del aire + el tiempo (en vivo o restante de la repetición);
 *   - una fila con los destinos, cada uno con su estado;
 *   - una fila con el nivel de batería y el aviso de grabación.
 */
@Composable
fun PanelDeEstado(
    estado: EstadoEstudio,
    bateria: Int?,
    cargando: Boolean,
    sinRed: Boolean,
    horizontal: Boolean,
    modificador: Modifier = Modifier,
) {
    val repeticion = estado.aire as? Aire.EnRepeticion
    val preparando = estado.aire is Aire.Preparando
    // Live requires emitting, not preparing, not replaying, a network and the EN_VIVO air state.
    // Losing the network clears it, so the dot and label take the warning colour and the timer
    // hides.
    val enVivo = estado.emitiendo && !sinRed && !preparando && repeticion == null &&
        estado.estadoDelAire == EstadoDelAire.EN_VIVO

    // Branch order decides priority. Replay and preparing override everything else, and no network
    // only shows while emitting. When not emitting, the label reads off-air whatever estadoDelAire
    // says.
    val rotulo = when {
        repeticion != null -> stringResource(R.string.aire_repeticion)
        preparando -> stringResource(R.string.aire_preparando)
        estado.emitiendo && sinRed -> stringResource(R.string.estudio_sin_conexion)
        !estado.emitiendo -> stringResource(R.string.estudio_fuera_del_aire)
        estado.estadoDelAire == EstadoDelAire.EN_VIVO -> stringResource(R.string.aire_en_vivo)
        estado.estadoDelAire == EstadoDelAire.CONECTANDO -> stringResource(R.string.cuenta_conectando)
        estado.estadoDelAire == EstadoDelAire.RECONECTANDO -> stringResource(R.string.emision_reconectando)
        estado.estadoDelAire == EstadoDelAire.GRABANDO -> stringResource(R.string.estudio_grabando)
        else -> stringResource(R.string.estudio_fuera_del_aire)
    }
    val colorDelRotulo = when {
        repeticion != null -> MaterialTheme.colores.tinta
        enVivo -> MaterialTheme.estado.alAire
        estado.emitiendo && (sinRed || estado.estadoDelAire == EstadoDelAire.RECONECTANDO) -> MaterialTheme.extra.warnText
        else -> MaterialTheme.colores.atenuado
    }
    val colorDelPunto = when {
        repeticion != null -> Acento.repeticion
        enVivo -> MaterialTheme.estado.alAire
        estado.emitiendo && (sinRed || estado.estadoDelAire == EstadoDelAire.RECONECTANDO) -> MaterialTheme.extra.warn
        else -> MaterialTheme.colores.atenuado2
    }
    val cuenta = when {
        // Integer division truncates, so 59_999 ms left shows as 59 seconds.
        repeticion != null -> TextoDelDirecto.tiempo(repeticion.restanteMs / 1000L)
        enVivo -> TextoDelDirecto.tiempo(estado.salud.segundosAlAire)
        else -> ""
    }
    // Un destino por nombre, aunque varias salidas lo repitan.
    val salidas = remember(estado.salidas, sinRed) { estado.salidas.distinctBy { it.nombre } }

    CajaDelPanel(
        horizontal = horizontal,
        modificador = modificador,
        rellenoVertical = Espacio.sm,
        separacion = Espacio.xs,
    ) {
        // Fila del aire: punto + rótulo + cronómetro.
        Row(verticalAlignment = Alignment.CenterVertically) {
            PuntoDeEstado(color = colorDelPunto)
            // El rótulo cede ancho al vecino: `autoSize` lo achica hasta 10sp y, si ni así cabe,
            // se recorta con elipsis en una sola línea.
            Text(
                text = rotulo,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = Espacio.sm),
                color = colorDelRotulo,
                autoSize = TextAutoSize.StepBased(minFontSize = 10.sp, maxFontSize = 15.sp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.tipo.aireDelChip.copy(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
            )
            // The timer only appears in replay or live. In every other state cuenta is empty and
            // takes no width.
            if (cuenta.isNotEmpty()) {
                Text(
                    text = cuenta,
                    modifier = Modifier.padding(start = Espacio.sm),
                    color = MaterialTheme.colores.tinta,
                    maxLines = 1,
                    style = MaterialTheme.tipo.cifraDelEstado,
                )
            }
        }

        // Fila de los destinos, cada uno con su estado.
        if (salidas.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            ) {
                // Destinations sit in one unscrolled row, so long lists rely on each name's
                // ellipsis to fit.
                salidas.forEach { FilaDelDestino(salida = it, sinRed = sinRed) }
            }
        }

        // Fila de la batería y, pegado al borde derecho, el aviso de grabación.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            if (bateria != null) {
                // Low means under 20 and not charging, so 20 % is not low. A charging battery is
                // never flagged low, whatever its level.
                val bajo = bateria < 20 && !cargando
                IconoDeBateria(nivel = bateria, bajo = bajo, cargando = cargando)
                Text(
                    text = "$bateria%",
                    modifier = Modifier.padding(start = Espacio.xs),
                    color = if (bajo) MaterialTheme.estado.alAire else MaterialTheme.colores.tinta2,
                    maxLines = 1,
                    style = MaterialTheme.tipo.rotuloDeLaEscena,
                )
            }
            // The spacer pushes the recording notice to the right edge even when the battery level
            // is unknown.
            Spacer(Modifier.weight(1f))
            if (estado.grabando) {
                PuntoDeEstado(color = MaterialTheme.estado.alAire)
                Text(
                    text = stringResource(R.string.estudio_grabando),
                    modifier = Modifier.padding(start = Espacio.xs),
                    color = MaterialTheme.colores.tinta2,
                    maxLines = 1,
                    style = MaterialTheme.tipo.rotuloDeLaEscena,
                )
            }
        }
    }
}

/**
 * Un destino: la marca de la red (o un punto neutro) y su nombre. Sin red, todos se muestran
 * caídos: atenuados, tachados y en el color del aire.
 */
@Composable
private fun FilaDelDestino(salida: Salida, sinRed: Boolean) {
    val nombre = salida.nombre
    // With no network, every destination is forced to SIN_CONEXION and its own state is ignored,
    // so the whole row reads as down at once.
    val estado = if (sinRed) EstadoConexion.SIN_CONEXION else salida.estado
    val caido = estado == EstadoConexion.SIN_CONEXION
    val descripcion = stringResource(R.string.cd_destino_estado, nombre, stringResource(palabraDelDestino(estado)))
    val marca = when {
        // The brand comes from a case-insensitive substring of the name. YouTube is checked first,
        // so a name containing both words gets the YouTube icon.
        nombre.contains("youtube", ignoreCase = true) -> R.drawable.ic_youtube
        nombre.contains("facebook", ignoreCase = true) -> R.drawable.ic_facebook
        else -> null
    }
    Row(
        modifier = Modifier
            .alpha(if (caido) 0.55f else 1f)
            .semantics(mergeDescendants = true) { contentDescription = descripcion },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
    ) {
        if (marca != null) {
            Icon(
                painter = painterResource(marca),
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = Color.Unspecified,
            )
        } else {
            // Destinations without a known brand get a neutral dot, so every name keeps the same
            // leading mark.
            PuntoDeEstado(color = MaterialTheme.colores.atenuado)
        }
        Text(
            text = nombre,
            color = if (caido) MaterialTheme.estado.alAire else MaterialTheme.colores.tinta2,
            textDecoration = if (caido) TextDecoration.LineThrough else null,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 11.sp),
        )
    }
}

/**
 * The when has no else, so adding an EstadoConexion value fails to compile here until it gets a
 * word.
 */
private fun palabraDelDestino(estado: EstadoConexion): Int = when (estado) {
    EstadoConexion.FUERA -> R.string.salida_fuera
    EstadoConexion.CONECTANDO -> R.string.salida_conectando
    EstadoConexion.AL_AIRE -> R.string.salida_al_aire
    EstadoConexion.SIN_CONEXION -> R.string.salida_caida
    EstadoConexion.GRABANDO -> R.string.salida_grabando
}

/**
 * El ícono de la batería dibujado a mano sobre una rejilla de 22×12: el cuerpo, el borne y, según
 * el caso, el relleno del nivel o un rayo mientras carga. Solo lleva `contentDescription` mientras
 * carga.
 */
@Composable
private fun IconoDeBateria(nivel: Int, bajo: Boolean, cargando: Boolean) {
    val color = if (bajo) MaterialTheme.estado.alAire else MaterialTheme.colores.tinta2
    val descripcionAlCargar = if (cargando) stringResource(R.string.estudio_bateria_cargando, nivel)
        else null
    // The spoken description is attached only while charging. Otherwise the percentage text next
    // to the icon already gives the level.
    val modificadorDelIcono = if (descripcionAlCargar == null) {
        Modifier.size(20.dp, 11.dp)
    } else {
        Modifier
            .size(20.dp, 11.dp)
            .semantics { contentDescription = descripcionAlCargar }
    }
    Canvas(modifier = modificadorDelIcono) {
        // Each axis is scaled on its own from the 22×12 grid to 20×11 dp. For example, esx is
        // about 0.91 and esy about 0.92 per unit.
        val esx = size.width / 22f
        val esy = size.height / 12f
        // The stroke width uses the smaller scale so the line never grows thicker along the
        // narrower axis.
        val escala = minOf(esx, esy)
        val grosor = escala * 1.6f
        // El cuerpo (marco redondeado) y el borne a la derecha.
        drawRoundRect(
            color = color, topLeft = Offset(1f * esx, 1f * esy),
            size = Size(17f * esx, 10f * esy), cornerRadius = CornerRadius(2f * esx, 2f * esy),
            style = Stroke(width = grosor),
        )
        drawRoundRect(
            color = color, topLeft = Offset(19f * esx, 4f * esy),
            size = Size(2f * esx, 4f * esy), cornerRadius = CornerRadius(esx, esy),
        )
        if (cargando) {
            // El rayo sobre el cuerpo vacío.
            val rayo = Path().apply {
                // The bolt is an open polyline that is only stroked, never filled.
                moveTo(10.4f * esx, 3f * esy)
                lineTo(7.2f * esx, 6.6f * esy)
                lineTo(9.6f * esx, 6.6f * esy)
                lineTo(8.6f * esx, 9f * esy)
            }
            drawPath(path = rayo, color = color, style = Stroke(width = grosor))
        } else {
            // El relleno crece con el nivel, hasta 13 unidades al 100 %.
            val relleno = 13f * (nivel.coerceIn(0, 100) / 100f)
            // At level 0 nothing is drawn, so no zero-width rectangle is ever drawn.
            if (relleno > 0f) {
                drawRoundRect(
                    color = color, topLeft = Offset(3f * esx, 3f * esy),
                    size = Size(relleno * esx, 6f * esy), cornerRadius = CornerRadius(esx, esy),
                )
            }
        }
    }
}
