package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.core.auth.EstadoDeCuenta
import com.briretix.tallycast.ui.theme.Cromo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.respuestaAlToque

/**
 * Tarjeta de una salida: un interruptor, su dibujo, su nombre y, cuando
 * está encendida, sus ajustes propios.
 *
 * `contenido` —los ajustes— existe solo mientras está encendido.
 */
@Composable
fun TarjetaDeSalida(
    salida: SalidaDeDestino,
    /** Segunda línea bajo el nombre. `null`: no se muestra. */
    subtitulo: String?,
    alActivar: () -> Unit,
    alDesactivar: () -> Unit,
    alConectar: () -> Unit,
    alDesconectar: () -> Unit,
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit = {},
) {
    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
                borde = MaterialTheme.colores.linea,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // One remembered source is shared by respuestaAlToque and toggleable, so both react to the
        // same press. remember keeps it across recompositions.
        val fuenteDelToque = remember { MutableInteractionSource() }
        val asistenteInterno = LocalIndication.current

        // The whole row is the toggle target, so a tap anywhere on it flips the output, not only
        // on the switch. When sePuedeActivar is false, toggleable ignores taps.
        val semanticaToggle: Modifier = run {
            val activa = salida.activa
            val sePuedeActivar = salida.sePuedeActivar
            Modifier
                .fillMaxWidth()
                .heightIn(MedidaDelAsistente.altoDeLaFilaDelDestino)
                .respuestaAlToque(fuenteDelToque)
                .toggleable(
                    value = activa,
                    interactionSource = fuenteDelToque,
                    indication = asistenteInterno,
                    enabled = sePuedeActivar,
                    role = Role.Switch,
                    onValueChange = { nuevoEstado -> if (nuevoEstado) alActivar() else alDesactivar() },
                )
                .semantics(mergeDescendants = true) {
                    // Merging descendants makes the row one accessibility node: a switch labelled
                    // with the output's name.
                    contentDescription = salida.nombre
                }
                .padding(horizontal = Espacio.lg)
        }

        Row(
            modifier = semanticaToggle,
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DibujoDeLaCuenta(salida, MedidaDelAsistente.ladoDelDibujoDelDestino)

            // The weight gives this column the leftover width, so the menu and switch stay at the
            // trailing edge. Long names are cut after two lines.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = salida.nombre,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colores.tinta,
                )
                if (subtitulo != null) {
                    Text(
                        text = subtitulo,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = MaterialTheme.colores.atenuado,
                    )
                }
            }

            // El menú sale solo si el destino tiene plataforma y su
            // cuenta está conectada.
            if (salida.plataforma != null) {
                // This check and the one below are exact opposites. With a platform, either the
                // menu or the connect row appears, never both. Without a platform, neither
                // appears.
                if (salida.cuenta is EstadoDeCuenta.Conectada) {
                    MenuDeLaSalida(
                        nombre = salida.nombre,
                        alDesconectar = alDesconectar,
                    )
                }
            }

            Interruptor(salida.activa, salida.sePuedeActivar)
        }

        // Con plataforma pero sin cuenta conectada: la fila para conectarla.
        if (salida.plataforma != null) {
            if (salida.cuenta !is EstadoDeCuenta.Conectada) {
                FilaDeLaCuenta(
                    salida = salida,
                    alConectar = alConectar,
                )
            }
        }

        // Settings leave composition when the output is turned off, so any state remembered inside
        // `contenido` is discarded. It starts fresh when the output is turned back on.
        if (salida.activa) {
            contenido()
        }
    }
}
