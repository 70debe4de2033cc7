package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Detecta los toques sobre la línea de tiempo sin hacer nada con ellos.
 */
internal val detectorDeToqueDeLaLinea: PointerInputEventHandler =
    PointerInputEventHandler { detectTapGestures(onTap = {}) }
