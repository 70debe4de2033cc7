package com.briretix.tallycast.ui.escenas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores

/**
 * # El menú de escenas
 *
 * Una grilla de 2 columnas de tarjetas de escena, cada una con su interruptor de activación.
 * La orientación (horizontal/vertical) elegida en la barra se recuerda y se aplica a la grilla.
 * Mientras haya lugar, la última tarjeta es la de agregar escena. Encima, la barra de escenas y,
 * en hojas, la creación de una escena nueva y la elección de los equipos de la muestra.
 *
 * @param escenas      las escenas del evento abierto, en su orden.
 * @param equipos      los equipos con los que se arma la muestra de las tarjetas.
 * @param medios       medios del carrusel que dibujan las tarjetas.
 * @param alAbrirEscena abre la escena con ese id.
 * @param alActivar     enciende o apaga la escena con ese id.
 * @param alCrear       crea una escena nueva, con o sin cámara.
 */
@Composable
fun PantallaEscenas(
    escenas: List<Escena>,
    equipos: List<EquipoEnLaLista>,
    medios: MediosDelCarrusel,
    alAbrirEscena: (idEscena: String) -> Unit,
    alActivar: (idEscena: String, activa: Boolean) -> Unit,
    alCrear: (conCamara: Boolean) -> Unit,
    modificador: Modifier = Modifier,
    orientacionInicial: Orientacion = Orientacion.HORIZONTAL,
) {
    // La orientación del menú se guarda por nombre para sobrevivir a la recreación.
    var orientacionGuardada by rememberSaveable { mutableStateOf(orientacionInicial.name) }
    // If the saved name matches no entry, the initial orientation is used instead.
    val orientacionActual =
        Orientacion.entries.firstOrNull { it.name == orientacionGuardada } ?: orientacionInicial

    // The sheet flags are saveable, so an open sheet stays open after recreation.
    var hojaNueva by rememberSaveable { mutableStateOf(false) }
    var hojaEquipos by rememberSaveable { mutableStateOf(false) }
    // The selection is remembered from the team list. The localized home and away labels are
    // handed to datos when the sample is built.
    val seleccion = recordarSeleccionDeLaMuestra(equipos)
    val muestra = seleccion.datos(
        stringResource(R.string.team_home),
        stringResource(R.string.team_away),
    )

    Box(
        modificador.fillMaxSize().background(MaterialTheme.colores.fondo),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(Modifier.fillMaxSize()) {
            // ── La barra de escenas: interruptor de orientación y acceso a los equipos.
            BarraDeEscenas(
                orientacion = orientacionActual,
                alElegirOrientacion = { orientacionGuardada = it.name },
                alVerConOtrosEquipos = { hojaEquipos = true },
            )

            // ── La grilla: siempre 2 columnas; se desplaza si hace falta.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = MedidasDeEscenas.margen,
                        top = Espacio.xs,
                        end = MedidasDeEscenas.margen,
                        bottom = Espacio.xxl,
                    ),
                verticalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreTarjetas),
            ) {
                // Las escenas y, detrás, la tarjeta de agregar mientras haya menos de 8.
                val tarjetas = escenas.size + if (escenas.size < 8) 1 else 0
                // chunked(2) turns the card indices into rows of at most two, and only the last
                // row can hold one. With 3 scenes there are 4 cards, giving rows [0, 1] and [2,
                // 3]. With 8 scenes there is no add card, so the rows are [0, 1] through [6, 7].
                for (indices in (0 until tarjetas).chunked(2)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreTarjetas),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (i in indices) {
                            // Any index past the scenes is the add card. That index exists only
                            // while there are fewer than 8 scenes.
                            if (i < escenas.size) {
                                val escena = escenas[i]
                                // Each card's callbacks capture the id of their own scene, never
                                // the loop index.
                                TarjetaDeEscena(
                                    escena = escena,
                                    orientacion = orientacionActual,
                                    datos = muestra,
                                    medios = medios,
                                    alAbrir = { alAbrirEscena(escena.id) },
                                    alActivar = { activa -> alActivar(escena.id, activa) },
                                    modificador = Modifier.weight(1f),
                                )
                            } else {
                                TarjetaDeNuevaEscena(
                                    orientacion = orientacionActual,
                                    alTocar = { hojaNueva = true },
                                    modificador = Modifier.weight(1f),
                                )
                            }
                        }
                        // The empty weighted cell keeps a lone card at half the row width instead
                        // of letting it stretch across both columns.
                        if (indices.size == 1) Box(Modifier.weight(1f)) // celda vacía
                    }
                }
            }
        }

        // Both sheets are declared after the grid inside the Box, so they draw on top of it.
        if (hojaNueva) {
            // The sheet is closed before alCrear runs, so it is dismissed whatever the creation
            // does.
            HojaDeNuevaEscena(
                alCerrar = { hojaNueva = false },
                alElegir = { conCamara ->
                    hojaNueva = false
                    alCrear(conCamara)
                },
            )
        }

        if (hojaEquipos) {
            HojaDeVerConOtrosEquipos(
                equipos = equipos,
                deporte = seleccion.deporte,
                localId = seleccion.local?.id,
                visitanteId = seleccion.visitante?.id,
                alElegirDeporte = seleccion::elegirDeporte,
                alElegirLocal = seleccion::elegirLocal,
                alElegirVisitante = seleccion::elegirVisitante,
                alCerrar = { hojaEquipos = false },
            )
        }
    }
}
