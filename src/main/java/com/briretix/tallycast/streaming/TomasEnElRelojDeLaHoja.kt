package com.briretix.tallycast.streaming

import com.briretix.tallycast.estudio.Toma
import com.briretix.tallycast.ui.estudio.TramoDeLaPrevia

/**
 * Las tomas pasadas al reloj de la hoja, que empieza en [pisoMs]: cada una dice qué archivo
 * mostrar y desde qué milisegundo suyo.
 */
fun List<Toma>.tomasEnElRelojDeLaHoja(pisoMs: Long): List<TramoDeLaPrevia> = map { toma ->
    TramoDeLaPrevia(
        ruta = toma.segmento.nombre,
        desdeMs = toma.desdeMs - pisoMs,
        hastaMs = toma.hastaMs - pisoMs,
        enElArchivoMs = toma.desdeMs - toma.segmento.desdeMs,
    )
}
