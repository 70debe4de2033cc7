package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Consume los toques sobre la hoja de controles sin hacer nada con ellos. */
internal object ToqueVacioDeControles : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The empty action still consumes taps, so later handlers don't treat them as taps.
        detectTapGestures(onTap = {})
    }
}
