/*
 * Picks the library screen that matches the chosen destination and hands it the lists, media and
 * callbacks it needs, adding no state or logic of its own.
 */
package com.briretix.tallycast.ui.biblioteca

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.biblioteca.equipos.PantallaEquipos
import com.briretix.tallycast.ui.componentes.DestinoDeLaApp
import com.briretix.tallycast.ui.escenas.PantallaEscenas

/** El contenido de la biblioteca según el [destino] elegido. */
@Composable
internal fun ContenidoDeLaBiblioteca(
    destino: DestinoDeLaApp,
    equipos: List<EquipoEnLaLista>,
    escenas: List<Escena>,
    medios: MediosDelCarrusel,
    alAbrirEquipo: (String) -> Unit,
    alCrearEquipo: () -> Unit,
    alAbrirEscena: (String) -> Unit,
    alAlternarEscena: (String, Boolean) -> Unit,
    alCrearEscena: (Boolean) -> Unit,
) {
    // The full-size box pins whichever screen is chosen to the top start corner.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (destino) {
            // INICIO draws nothing here, so the box stays empty.
            DestinoDeLaApp.INICIO -> Unit
            // The teams screen receives only the team list and the two team callbacks.
            DestinoDeLaApp.EQUIPOS -> PantallaEquipos(
                equipos = equipos,
                alAbrirEquipo = alAbrirEquipo,
                alCrearEquipo = alCrearEquipo,
            )
            // The scenes screen also gets the teams and media, and alAlternarEscena is passed on
            // as alActivar with its (String, Boolean) arguments unchanged.
            DestinoDeLaApp.ESCENAS -> PantallaEscenas(
                escenas = escenas,
                equipos = equipos,
                medios = medios,
                alAbrirEscena = alAbrirEscena,
                alActivar = alAlternarEscena,
                alCrear = alCrearEscena,
            )
        }
    }
}
