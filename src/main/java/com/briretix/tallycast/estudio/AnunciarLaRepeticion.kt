package com.briretix.tallycast.estudio

import com.briretix.tallycast.ui.estudio.Fragmento

/** Emisión del clip y el cambio del aire según salga la emisión. */
internal suspend fun Estudio.anunciarLaRepeticion(
    retencionHeredada: Boolean,
    emitir: suspend (List<Toma>) -> Boolean,
    tomas: List<Toma>,
    fragmento: Fragmento,
    soltar: () -> Unit,
) {
    try {
        cubrirConLaCortina()
        val entro = emitir(tomas)
        if (entro) {
            aireActual = Aire.EnRepeticion(fragmento.inicioMs, fragmento.largoMs)
            apagarElCarrusel()
            // The badge is published only when the curtain was actually uncovered.
            if (descubrirLaCortina()) publicarElBadge(enRepeticion = true)
        } else {
            aireActual = Aire.EnVivo
            // Si la cortina se descubrió, vuelve el carrusel con la forma diferida.
            if (descubrirLaCortina()) {
                encenderElCarrusel()
                aplicarLaFormaDiferida()
            }
        }
        sellarEstado()
    } finally {
        // The inherited hold is released on every outcome, including when emitir or a curtain step
        // throws.
        if (retencionHeredada) soltar()
        // Baja la cortina que quedó arriba, salvo durante la salida.
        if (cortinaArriba && !salidaEnCurso()) {
            cortinaArriba = false
            refreshEscena()
        }
    }
}
