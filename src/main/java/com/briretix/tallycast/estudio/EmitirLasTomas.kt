package com.briretix.tallycast.estudio

/** Emisión de las tomas pedidas por el publisher de la repetición. */
internal suspend fun Estudio.emitirLasTomas(pedidas: List<Toma>): Boolean =
    publisher.emitirLaRepeticion(pedidas)
