package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.ui.theme.Espacio

private val ALTO_DEL_DIBUJO = 38.dp

@Composable
fun SelectorDeFormato(
    formato: Orientacion,
    alElegir: (Orientacion) -> Unit,
    modificador: Modifier = Modifier,
) {
    // selectableGroup makes the two options one single-choice group for accessibility; Top
    // alignment lines them up even though their drawings differ in height (30 vs 38 dp).
    Row(
        modifier = modificador.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row in half whatever each drawing's size.
        OpcionDeFormato(
            orientacion = Orientacion.HORIZONTAL,
            ancho = 52.dp,
            alto = 30.dp,
            seleccionada = formato == Orientacion.HORIZONTAL,
            alElegir = alElegir,
            modificador = Modifier.weight(1f),
        )
        OpcionDeFormato(
            orientacion = Orientacion.VERTICAL,
            ancho = 22.dp,
            alto = 38.dp,
            seleccionada = formato == Orientacion.VERTICAL,
            alElegir = alElegir,
            modificador = Modifier.weight(1f),
        )
    }
}
