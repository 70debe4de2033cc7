package com.briretix.tallycast.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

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
