package com.briretix.tallycast.ui.theme

/**
 * Opacidades de los estados de los controles —lo que no cambia de color ni de
 * peso, solo de transparencia—.
 */
object Opacidad {
    /** Control deshabilitado: se ve pero no se usa. */
    const val apagada = 0.35f
    /** Velo que atenúa el resto del mundo frente a un aviso. */
    const val velo = 0.55f
    /** Íntegro: el estado por defecto del contenido. */
    const val plena = 1.0f
}
