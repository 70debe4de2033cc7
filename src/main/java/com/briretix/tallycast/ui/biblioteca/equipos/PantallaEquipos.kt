package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.theme.colores

/**
 * Pantalla "Equipos" de la Biblioteca.
 *
 * Es el DUEÑO de su propio estado: guarda en `rememberSaveable` el filtro por deporte y la
 * búsqueda, y calcula la vista (chips, buscador, grupos) con `remember` — todo derivado de los
 * parámetros, sin reconciliación entre dos fuentes.
 *
 * Estructura: encabezado con el título "Equipos", cuerpo scrolleable y un pie con el botón
 * "nuevo equipo".
 *
 * @param equipos los equipos a listar, ya convertidos a [EquipoEnLaLista].
 * @param alAbrirEquipo la pantalla solo avisa qué equipo se tocó; la contenedora decide qué hacer.
 * @param alCrearEquipo se llama al tocar el botón del pie.
 * @param filtroInicial el filtro con el que arranca la pantalla. Después el filtro queda bajo el
 * control del usuario (la rotación restaura lo último elegido, no este valor).
 * @param busquedaInicial el texto de búsqueda con el que arranca la pantalla.
 */
@Composable
fun PantallaEquipos(
    equipos: List<EquipoEnLaLista>,
    alAbrirEquipo: (String) -> Unit,
    alCrearEquipo: () -> Unit,
    modificador: Modifier = Modifier,
    filtroInicial: Deporte? = null,
    busquedaInicial: String = "",
) {
    // El nombre del deporte es estable como identidad: lo restaurable de un chip no es el
    // `Deporte` mismo sino su `name`. La cadena vacía significa "sin filtro".
    var filtroGuardado by rememberSaveable { mutableStateOf(filtroInicial?.name ?: "") }
    // La búsqueda se guarda con el mismo criterio que el filtro.
    var busqueda by rememberSaveable { mutableStateOf(busquedaInicial) }

    // An empty saved string, or a saved name that no longer matches any Deporte entry, becomes
    // null here, which means no filter.
    val filtro = Deporte.entries.firstOrNull { it.name == filtroGuardado }

    // Derivado con `remember` a partir de los parámetros y del estado guardado.
    val vista = remember(equipos, filtro, busqueda) {
        // This is recomputed only when the list, the resolved filter or the search text changes.
        // The keys are compared by equality.
        ListaDeEquipos.vista(equipos, filtro, busqueda)
    }

    Column(
        modificador
            .fillMaxSize()
            .background(MaterialTheme.colores.fondo),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BarraDeEquipos(stringResource(R.string.library_teams))
        // The weight makes the body fill the height left by the header and footer, so the footer
        // stays at the bottom. The padding comes after the scroll, so it scrolls with the content.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = MedidasDeEquipos.margen,
                    top = MedidasDeEquipos.aireDeArribaDelCuerpo,
                    end = MedidasDeEquipos.margen,
                    bottom = MedidasDeEquipos.aireDeAbajoDelCuerpo,
                ),
            verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireEntreSecciones),
        ) {
            if (vista.chips.isNotEmpty()) {
                // Choosing null clears the filter and is saved as the empty string, matching how
                // the state is restored.
                ChipsDeDeporte(vista.chips, filtro, { filtroGuardado = it?.name ?: "" })
            }
            if (vista.hayBuscador) {
                BuscadorDeEquipos(busqueda, { busqueda = it })
            }
            if (vista.sinResultados) {
                TextoDeListaVacia()
            }
            for (grupo in vista.grupos) {
                Column(verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion)) {
                    // The size is passed twice: once to choose the plural form and once as the
                    // number in the text.
                    val cuenta = pluralStringResource(
                        R.plurals.equipos_cuenta,
                        grupo.equipos.size,
                        grupo.equipos.size,
                    )
                    EncabezadoDeGrupo(grupo.deporte, cuenta)
                    TarjetaDeGrupo(grupo.equipos, alAbrirEquipo)
                }
            }
        }
        // The footer sits outside the scrolling column, so the button stays visible while the list
        // scrolls.
        PieDeLaLista(alCrearEquipo = alCrearEquipo)
    }
}
