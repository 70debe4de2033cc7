package com.briretix.tallycast.estudio

import com.briretix.tallycast.ui.estudio.Fragmento
import com.briretix.tallycast.ui.estudio.ReglasDeRepeticion

/**
 * El [fragmento] llevado dentro de lo [disponible] del buffer sin cambiarle el largo; si lo
 * disponible es más corto que el fragmento, el fragmento se acorta a lo disponible.
 */
fun acortarALoDisponible(fragmento: Fragmento, disponible: LongRange, largoDelBufferMs: Long): Fragmento =
    ReglasDeRepeticion.mover(fragmento, 0L, largoDelBufferMs, tramo = disponible)
