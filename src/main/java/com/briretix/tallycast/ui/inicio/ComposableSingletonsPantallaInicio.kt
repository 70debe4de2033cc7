/*
 * Holds one composable lambda that draws the settings icon, with a localized content description,
 * sized by MedidasDelInicio.iconoDeAjustes and tinted with the theme's ink color.
 */
package com.briretix.tallycast.ui.inicio

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.colores

/**
 * Because the lambda is a val on an object, every caller receives the same instance rather than a
 * new lambda per composition.
 */
internal object ComposableSingletonsPantallaInicio {
  /** El icono del boton de ajustes, creado una sola vez. */
  internal val iconoDelBotonDeAjustes: @Composable () -> Unit = {
    Icon(
        IconoDeAjustes,
        contentDescription = stringResource(id = R.string.inicio_ajustes),
        modifier = Modifier.size(size = MedidasDelInicio.iconoDeAjustes),
        tint = MaterialTheme.colores.tinta,
    )
  }
}
