package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Se traga los toques sin hacer nada con ellos.
 */
internal val DetectorDeToquesDelDialogo: PointerInputEventHandler = PointerInputEventHandler {
    // Consuming taps here stops them from reaching whatever lies beneath the dialog.
    detectTapGestures { /* se lo traga */ }
}
