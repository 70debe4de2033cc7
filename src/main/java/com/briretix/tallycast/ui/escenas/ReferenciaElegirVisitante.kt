/*
 * Wraps a selection so picking the away team can be passed as a plain function.
 */
package com.briretix.tallycast.ui.escenas

/** Idem para el visitante. */
private class ReferenciaElegirVisitante(
    private val receiver: SeleccionDeLaMuestra,
) : (String) -> Unit {
    /**
     * The id is stored as given; the visitante getter ignores it when it matches the local team.
     */
    override fun invoke(id: String) = receiver.elegirVisitante(id)
}
