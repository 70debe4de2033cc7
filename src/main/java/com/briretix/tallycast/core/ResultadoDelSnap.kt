package com.briretix.tallycast.core

/**
 * La caja después del imán: su [lugar], las [guias] sobre las que quedó y las guías a las que se
 * está [acercandose] sin haber llegado todavía.
 */
data class ResultadoDelSnap(
    val lugar: LugarEnElCuadro,
    val guias: List<GuiaDelSnap>,
    val acercandose: List<GuiaDelSnap> = emptyList(),
)
