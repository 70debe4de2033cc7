package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Detecta los toques sobre la caja del panel sin hacer nada con ellos.
 */
internal object CajaDelPanelToques : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The detector still claims each tap on the box, even though the handler does nothing.
        detectTapGestures(onTap = {
            // A propósito no hace nada con el toque.
        })
    }
}
