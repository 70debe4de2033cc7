package com.briretix.tallycast.estudio

import com.briretix.tallycast.ui.estudio.MarcaDeLaRepeticion

/**
 * Lo que la hoja de la repetición ve del anillo al abrirse: el fin de lo grabado
 * ([fronteraMs], null si todavía no hay nada), el tramo que se puede recorrer y las marcas, ya
 * en el reloj de la hoja.
 */
internal data class FotoDeLaHoja(
    val fronteraMs: Long?,
    val alcance: LongRange?,
    val marcas: List<MarcaDeLaRepeticion>,
)
