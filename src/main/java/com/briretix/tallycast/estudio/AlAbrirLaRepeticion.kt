package com.briretix.tallycast.estudio

import com.briretix.tallycast.ui.estudio.EstadoDeLaRepeticion
import com.briretix.tallycast.ui.estudio.MarcaDeLaRepeticion
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Apertura de la repetición, con su cierre del segmento y su retención, en una pasada. */
internal suspend fun Estudio.alAbrirLaRepeticion(
    despachador: CoroutineDispatcher,
    cargando: EstadoDeLaRepeticion,
    soltar: () -> Unit,
    cerrarElSegmento: () -> Boolean,
    retener: () -> Unit,
    frontera: () -> Long?,
    disponible: (Long) -> LongRange,
    marcas: (Long) -> List<MarcaDeLaRepeticion>,
) {
    var retuve = false
    try {
        // En el despachador: el corte del segmento, la retención, el ancla y el alcance de las
        // tomas en un solo trabajo.
        val foto = withContext(despachador) {
            cerrarElSegmento()
            retener()
            // Set as soon as the hold is taken, so a throw from frontera() still reaches the
            // release in finally.
            retuve = true
            val ancla = frontera()
            // With no anchor there is nothing to hold: release now, and the sheet gets no range
            // and empty marks.
            if (ancla == null) {
                soltar()
                retuve = false
            }
            FotoDeLaHoja(
                fronteraMs = ancla,
                alcance = ancla?.let(disponible),
                marcas = ancla?.let(marcas).orEmpty(),
            )
        }
        // If the replay changed during the dispatcher work, nothing is published and finally
        // releases the hold.
        if (repeticion == cargando) {
            publicarLaRepeticion(hojaCon(foto), foto.fronteraMs)
            laHojaRetiene = retuve // la retención pasa a la hoja
            retuve = false // ya no se suelta aquí
        }
    } finally {
        // Suelta lo retenido si la hoja no lo tomó: por un fallo o porque la repetición cambió.
        if (retuve) soltar()
    }
}
