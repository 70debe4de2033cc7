/*
 * Renders the setup wizard from a ModeloAsistente snapshot and passes every user event to
 * AccionesDelAsistente callbacks. It holds no state of its own except the body's scroll position.
 * A Box stacks a column (header, step bar, scrollable step body, footer button) under up to two
 * optional sheets. The sheets are declared later in the Box, so they draw over the column.
 * Removing a team from the team sheet calls alQuitarEquipo with the sheet's side, then closes the
 * sheet.
 */
package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.preparacion.pasos.partido.PasoPartido
import com.briretix.tallycast.ui.preparacion.pasos.transmision.PasoTransmision
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores

/**
 * Presentación del asistente de dos pasos: [PasoPartido] y [PasoTransmision].
 * La hoja de equipos y la hoja de la transmisión se muestran encima cuando el
 * modelo las trae. El contenido respeta las barras verticales del sistema.
 *
 * @param modelo estado actual.
 * @param acciones acciones del asistente.
 */
@Composable
fun AsistentePantalla(
    modelo: ModeloAsistente,
    acciones: AccionesDelAsistente = AccionesDelAsistente(),
) {
    // Only vertical safe-drawing insets are padded here, so side spacing comes from
    // MedidaDelAsistente.margen in the body. The background modifier comes before the inset
    // padding, so the colour still fills behind the system bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colores.fondo)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical)),
    ) {
        // Top and Start are stated explicitly, but they match the Column defaults.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The counter adds one because indice is zero-based: indice 0 with total 2 fills
            // step_counter with 1 and 2.
            EncabezadoDelAsistente(
                titulo = modelo.titulo,
                contador = stringResource(R.string.step_counter, modelo.indice + 1, modelo.total),
                alVolver = acciones.alVolver,
            )
            // The step bar receives the raw zero-based indice, unlike the counter above.
            BarraDePasos(indice = modelo.indice, total = modelo.total)
            // El cuerpo ocupa el espacio restante entre la barra de pasos y el pie,
            // y se desplaza si su contenido no cabe.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = MedidaDelAsistente.margen,
                        end = MedidaDelAsistente.margen,
                        top = Espacio.sm,
                        bottom = Espacio.xxl,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only this body changes between steps. The header, bar and footer stay mounted,
                // and both steps receive the same acciones object.
                when (modelo.paso) {
                    PasoDelAsistente.PARTIDO ->
                        PasoPartido(modelo = modelo.partido, acciones = acciones)
                    PasoDelAsistente.TRANSMISION ->
                        PasoTransmision(modelo = modelo.destinos, acciones = acciones)
                }
            }

            // The order of the branches sets precedence. While preparando is true, the preparing
            // text wins even on the PARTIDO step. Otherwise PARTIDO shows the next label, and any
            // other step shows the go-to-studio label.
            val textoPie = stringResource(
                when {
                    modelo.preparando -> R.string.destinos_preparando
                    modelo.paso == PasoDelAsistente.PARTIDO -> R.string.action_next
                    else -> R.string.destinos_ir_al_estudio
                },
            )
            // Whether the button is enabled depends only on puedeContinuar. The preparando flag is
            // passed separately, so the footer can show its busy state apart from enabling.
            PieDelPaso(
                texto = textoPie,
                habilitado = modelo.puedeContinuar,
                preparando = modelo.preparando,
                alTocar = acciones.alContinuar,
            )
        }

        // Ambas hojas se pintan sobre todo el asistente.
        modelo.hojaDeEquipos?.let { hoja ->
            HojaDeEquiposDelAsistente(
                hoja = hoja,
                alElegir = acciones.alElegirEquipo,
                alQuitar = {
                    acciones.alQuitarEquipo(hoja.lado)
                    acciones.alCerrarHoja()
                },
                alCrearEquipo = acciones.alCrearEquipo,
                alCerrar = acciones.alCerrarHoja,
            )
        }

        // This sheet is drawn after the team sheet, so it lies on top when both are present. It
        // receives the whole acciones object and the current destinos, not single callbacks.
        modelo.hojaDeLaTransmision?.let { hoja ->
            HojaDeLaTransmisionDelAsistente(
                hoja = hoja,
                destinos = modelo.destinos,
                acciones = acciones,
            )
        }
    }
}
