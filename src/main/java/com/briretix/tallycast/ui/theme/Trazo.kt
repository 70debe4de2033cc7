package com.briretix.tallycast.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Anchos de trazo (grosor) del sistema de pictogramas, en `dp`.
 */
object Trazo {
    /** Trazo fino. */
    val fino = 1.dp
    /** Trazo grueso. */
    val grueso = 2.dp
}
