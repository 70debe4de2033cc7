/*
 * Turns each tap on the studio area into one call on the shared studio actions.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Un toque en el estudio alterna el modo compacto. */
internal class ToqueDelEstudio(private val acciones: AccionesDeEstudio) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps listening in a loop, so this only returns when the pointer input
        // is cancelled.
        detectTapGestures(onTap = { acciones.alAlternarModoCompacto() })
    }
}
