package com.briretix.tallycast.ui.theme

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role

/**
 * Escala al presionar: leve (0.98) para que se sienta físico sin ser teatral.
 */
const val ESCALA_AL_TOQUE = 0.98f

// Pulso más marcado al presionar.
const val ESCALA_DEL_ESTUDIO = 0.97f

@Composable
fun Modifier.respuestaAlToque(
    interaccion: InteractionSource,
    escala: Float = ESCALA_AL_TOQUE,
): Modifier {
    val actual = escalaDeRespuestaAlToque(interaccion, escala)
    // graphicsLayer scales around the centre without changing layout, so neighbours never move; at
    // 0.98 a 100 dp button draws at 98 dp.
    return graphicsLayer {
        scaleX = actual
        scaleY = actual
    }
}

/** Escala animada: `escala` mientras se presiona, 1 en reposo. */
@Composable
fun escalaDeRespuestaAlToque(
    interaccion: InteractionSource,
    escala: Float,
): Float {
    val presionada by interaccion.collectIsPressedAsState()
    // Press and release both animate over 100 ms, so a tap shorter than that may not reach the
    // full scale.
    val actual by animateFloatAsState(
        targetValue = if (presionada) escala else 1f,
        animationSpec = tween(100, easing = Movimiento.estandar),
        label = "respuestaAlToque",
    )
    return actual
}

/**
 * Superficie clickeable con la indicación local y respuesta al toque (escala 0.98 por defecto).
 * Usar esto en vez de combinar `clickable` + `respuestaAlToque` a mano en cada lado.
 */
@Composable
fun Modifier.tocable(
    habilitado: Boolean = true,
    escala: Float = ESCALA_AL_TOQUE,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier {
    // Remembered so the same source survives recomposition; clickable emits presses into it and
    // respuestaAlToque reads them, so both must share this instance.
    val interaccion = remember { MutableInteractionSource() }
    // The layer wraps clickable, so the indication and touch area scale along with the content.
    return this
        .respuestaAlToque(interaccion, escala)
        .clickable(
            interactionSource = interaccion,
            indication = LocalIndication.current,
            enabled = habilitado,
            onClickLabel = onClickLabel,
            role = role,
            onClick = onClick,
        )
}
