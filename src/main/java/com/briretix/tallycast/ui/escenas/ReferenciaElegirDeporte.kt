package com.briretix.tallycast.ui.escenas

/**
 * Referencia con nombre al cambio de deporte de la selección.
 */
private class ReferenciaElegirDeporte(
    private val receiver: SeleccionDeLaMuestra,
) : (com.briretix.tallycast.core.Deporte) -> Unit {
    /**
     * Reselecting the current deporte is ignored by elegirDeporte, keeping both team choices.
     */
    override fun invoke(deporte: com.briretix.tallycast.core.Deporte) =
        receiver.elegirDeporte(deporte)
}
