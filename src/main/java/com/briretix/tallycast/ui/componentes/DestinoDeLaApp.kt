package com.briretix.tallycast.ui.componentes

import androidx.compose.ui.graphics.vector.ImageVector
import com.briretix.tallycast.R

/**
 * Destinos de la navegación principal.
 *
 * [etiqueta] es un recurso de cadena (localizado); el gráfico [grafico] se
 * conserva por separado y es independiente del idioma.
 */
enum class DestinoDeLaApp(
    val etiqueta: Int,
    val grafico: ImageVector,
) {
    /**
     * Declaration order fixes each entry's ordinal and its position in entries, so reordering
     * changes both.
     */
    INICIO(R.string.nav_home, IconoDeInicio),
    EQUIPOS(R.string.nav_teams, IconoDeEquipos),
    ESCENAS(R.string.nav_scenes, IconoDeEscenas),
}
