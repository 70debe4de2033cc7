package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.estudio.EstadoEstudio

// Contenido de la caja del panel: según lo elegido muestra el panel del deporte
// o el selector del periodo, del tiempo o de la entrada.
@Composable
private fun ColumnScope.CajaDelPanel(
    estado: EstadoEstudio,
    horizontal: Boolean,
    alElegirPeriodo: (Int) -> Unit,
    alFijarElTiempo: (Int) -> Unit,
    alCambiarEntrada: (Int) -> Unit,
    alFijarMitad: (Mitad) -> Unit,
    alSumarCarrera: (Int) -> Unit,
    alRestarCarrera: (Int) -> Unit,
    alBola: () -> Unit,
    alStrike: () -> Unit,
    alFoul: () -> Unit,
    alOut: () -> Unit,
    alFijarCuenta: (Int, Int, Int) -> Unit,
    alAlternarBase: (Int) -> Unit,
    alSumarGol: (Int) -> Unit,
    alRestarGol: (Int) -> Unit,
    alCorrerODetener: () -> Unit,
    elegidoState: MutableState<Elegido?>,
) {
    // Only one selector can be open at a time. It replaces the sport panel until it sets the state
    // back to null. The inning selector stays open while changes are made and only closes through
    // alCerrar.
    when (leerElegido(elegidoState)) {
        // Nada elegido: el panel del deporte, o un hueco si no hay reloj.
        null -> {
            // Baseball is checked first, so it gets its own panel whether or not there is a clock.
            // Any other sport with a clock gets the soccer panel.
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
                    alElegirEntrada = { fijarElegido(elegidoState, Elegido.ENTRADA) },
                    alFijarCuenta = alFijarCuenta,
                    alAlternarBase = alAlternarBase,
                )
            } else if (estado.reloj.tieneReloj) {
                PanelDeFutbol(
                    estado = estado,
                    horizontal = horizontal,
                    alSumarGol = alSumarGol,
                    alRestarGol = alRestarGol,
                    alCorrerODetener = alCorrerODetener,
                    alElegirPeriodo = { fijarElegido(elegidoState, Elegido.PERIODO) },
                    alEscribirElTiempo = { fijarElegido(elegidoState, Elegido.TIEMPO) },
                    alFijarElTiempo = alFijarElTiempo,
                )
            } else {
                // Reserves the height of the time display so the box keeps its size when the sport
                // has no clock.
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
                    // The selector is closed before the index is passed on, so it is already
                    // closed even if the callback fails.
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
                    // The selector is closed before the seconds are applied, as with the period
                    // selector.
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
