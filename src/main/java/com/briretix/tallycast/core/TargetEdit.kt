package com.briretix.tallycast.core

/** Resultado de editar el destino. */
sealed interface TargetEdit {
    /**
     * When built by applyTyped, the endpoint is trimmed and publishable.
     */
    data class Accepted(val endpoint: StreamEndpoint) : TargetEdit
    data class Refused(val error: TargetEditError) : TargetEdit
}
