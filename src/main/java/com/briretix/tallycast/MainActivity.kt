package com.briretix.tallycast

import com.briretix.tallycast.estudio.EstadoEstudio
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** Suspende hasta el primer estado que ya no está emitiendo. */
suspend fun esperarElCorte(estado: Flow<EstadoEstudio>) {
    // Collection stops at the first match; the call throws NoSuchElementException if the flow
    // completes first.
    estado.first { !it.emitiendo }
}
