package com.briretix.tallycast.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/**
 * Los cuatro tonos del puesto, nombrados por su oficio y ordenados por su distancia a la acción.
 */
object Cromo {
    /** La más lejos de todo: detrás. */
    val hundido @Composable get() = MaterialTheme.colorScheme.surfaceContainerLowest

    /** La página entera: su fondo. */
    val pagina @Composable get() = MaterialTheme.colorScheme.surfaceContainerLow

    /** Una pieza suelta sobre la página. */
    val pieza @Composable get() = MaterialTheme.colorScheme.surfaceContainerHigh

    /** La acción misma: el botón que se toca. */
    val accion @Composable get() = MaterialTheme.colorScheme.surfaceContainerHighest
}

/**
 * Cromo: recorte de figura + fondo + borde opcional en una sola línea.
 * Con [borde] null no se dibuja línea. El grosor por defecto es
 * [Trazo.fino].
 */
fun Modifier.cromo(
    forma: Shape,
    fondo: Color,
    borde: Color? = null,
    grosor: Dp = Trazo.fino,
): Modifier {
    // Clip goes first so the fill follows the shape. Swapping the order would paint the full
    // rectangle, and the clip would not trim it afterwards.
    val conForma: Modifier = clip(forma).background(fondo)
    // Sin borde no hay trazo que dibujar encima; con él, la línea ajusta
    // a la misma forma (no una caja rectangular).
    return if (borde == null) conForma else conForma.border(grosor, borde, forma)
}
