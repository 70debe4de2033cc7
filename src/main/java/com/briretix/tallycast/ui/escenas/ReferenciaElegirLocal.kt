package com.briretix.tallycast.ui.escenas

/**
 * Referencia con nombre al cambio de local de la selección.
 */
private class ReferenciaElegirLocal(
    private val receiver: SeleccionDeLaMuestra,
) : (String) -> Unit {
    /**
     * The id is stored as given; local falls back if it is not listed.
     */
    override fun invoke(id: String) = receiver.elegirLocal(id)
}
