package com.briretix.tallycast.ui.estudio

/**
 * Un tramo de la repetición en el reloj de la hoja: de [desdeMs] a [hastaMs] se ve el archivo
 * [ruta], que en [desdeMs] está en su milisegundo [enElArchivoMs].
 */
data class TramoDeLaPrevia(
    val ruta: String,
    val desdeMs: Long,
    val hastaMs: Long,
    val enElArchivoMs: Long,
)
