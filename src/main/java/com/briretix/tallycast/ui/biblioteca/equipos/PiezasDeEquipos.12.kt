package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.componentes.IconoDeSumaFuerte
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

/** Una muestra redonda de color; la elegida lleva un aro doble. */
@Composable
private fun MuestraDeLaPaleta(
    color: Int,
    nombre: String,
    elegida: Boolean,
    nombreDelControl: String,
    alTocar: () -> Unit,
) {
    // These colours are read during composition because the drawBehind lambda runs at draw time,
    // where MaterialTheme cannot be read.
    val tinta = MaterialTheme.colores.tinta
    val fondoDeLaTarjeta = MaterialTheme.colores.tarjeta
    val queDiceElLector =
        when {
            // When the swatch name matches the control name, the name is spoken alone so it is not
            // said twice.
            nombre == nombreDelControl -> nombre
            elegida -> stringResource(R.string.color_elegido, nombre)
            else -> stringResource(R.string.color_opcion, nombreDelControl, nombre)
        }
    Box(
        modifier =
            Modifier
                .size(MedidasDeEquipos.anchoDeLaMuestra)
                .drawBehind {
                    // drawBehind comes before clip, so these rings, which lie outside the swatch's
                    // circle, are drawn unclipped.
                    if (elegida) {
                        // Strokes are centred on their radius. With a 16px radius and a 2px ring,
                        // the card-coloured ring covers 17–19px and the ink ring 19–21px, so the
                        // ink ring stands apart from the swatch.
                        val radio = size.minDimension / 2f
                        drawCircle(
                            color = fondoDeLaTarjeta,
                            radius = radio + MedidasDeEquipos.aroDeLaMuestra.toPx(),
                            style = Stroke(width = MedidasDeEquipos.aroDeLaMuestra.toPx()),
                        )
                        drawCircle(
                            color = tinta,
                            radius = radio + MedidasDeEquipos.aroDeLaMuestra.toPx() * 2f,
                            style = Stroke(width = MedidasDeEquipos.aroDeLaMuestra.toPx()),
                        )
                    }
                }
                .clip(CircleShape)
                .background(Color(color))
                .border(Trazo.fino, MaterialTheme.colores.linea, CircleShape)
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    // The RadioButton role with selected lets screen readers announce the chosen
                    // swatch among the options.
                    role = Role.RadioButton
                    contentDescription = queDiceElLector
                    selected = elegida
                },
    )
}

/** El botón de la paleta para elegir otro color. */
@Composable
private fun BotonDeOtroColor(alTocar: () -> Unit) {
    val queDiceElLector = stringResource(R.string.equipos_elegir_otro_color)
    Box(
        modifier =
            Modifier
                .size(MedidasDeEquipos.anchoDeLaMuestra)
                .clip(CircleShape)
                .background(MaterialTheme.colores.elevada)
                .border(Trazo.fino, MaterialTheme.colores.linea2, CircleShape)
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    contentDescription = queDiceElLector
                },
        contentAlignment = Alignment.Center,
    ) {
        // The Box's merged semantics already announce this button, so the icon has no description
        // of its own.
        Icon(
            imageVector = IconoDeSumaFuerte,
            contentDescription = null,
            modifier = Modifier.size(MedidasDeEquipos.iconoDelBuscador),
            tint = MaterialTheme.colores.tinta,
        )
    }
}
