/*
 * Wraps screen content in a Material 3 scaffold whose bottom bar lists every DestinoDeLaApp entry,
 * marking the current one and reporting taps to the caller. CascaraDeDestinos builds the scaffold,
 * BarraDeDestinos builds one bar item per entry, and PastillaDelDestino draws each item's icon. No
 * selection state is kept here, so the caller must pass a new destino after the callback for the
 * highlight to move.
 */
package com.briretix.tallycast.ui.componentes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.FormaRedonda

@Composable
fun CascaraDeDestinos(
    destino: DestinoDeLaApp,
    alElegirDestino: (DestinoDeLaApp) -> Unit,
    modificador: Modifier = Modifier,
    contenido: @Composable () -> Unit,
) {
    // The scaffold's inner padding (margen) is applied to the content box so content does not sit
    // beneath the bottom bar.
    Scaffold(
        modifier = modificador,
        bottomBar = {
            BarraDeDestinos(destino, alElegirDestino)
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground,
    ) { margen ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(margen),
            contentAlignment = Alignment.TopStart,
        ) {
            // The content is laid out inside the padded box, anchored at the top-start corner.
            contenido()
        }
    }
}

@Composable
fun BarraDeDestinos(
    destino: DestinoDeLaApp,
    alElegirDestino: (DestinoDeLaApp) -> Unit,
    modificador: Modifier = Modifier,
) {
    NavigationBar(
        modifier = modificador,
        containerColor = MaterialTheme.colores.separador,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // Items follow the enum's declaration order, so reordering or adding entries changes the
        // bar directly.
        DestinoDeLaApp.entries.forEach { opcion ->
            val seleccionado = opcion == destino
            NavigationBarItem(
                selected = seleccionado,
                onClick = { alElegirDestino(opcion) },
                icon = {
                    PastillaDelDestino(opcion.grafico, seleccionado)
                },
                label = {
                    Text(
                        text = stringResource(opcion.etiqueta),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelMedium,
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.onSurface,
                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            )
        }
    }
}

private val ANCHO_DE_LA_PASTILLA = 56.dp
private val ALTO_DE_LA_PASTILLA = 30.dp

// Icon over a rounded pill that is only filled when the destination is selected.
@Composable
private fun PastillaDelDestino(dibujo: ImageVector, seleccionado: Boolean) {
    // Unselected items keep the same 56 by 30 dp box with a transparent fill, so icons do not
    // shift when selection changes.
    val riel = if (seleccionado) MaterialTheme.colores.riel else Color.Transparent
    Box(
        modifier = Modifier
            .width(ANCHO_DE_LA_PASTILLA)
            .height(ALTO_DE_LA_PASTILLA)
            .clip(FormaRedonda)
            .background(riel),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = dibujo,
            contentDescription = null,
            modifier = Modifier.size(Icono.grande),
        )
    }
}
