package com.briretix.tallycast.ui.escenas

import com.briretix.tallycast.ui.MediosDelCarrusel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copia cada archivo elegido y devuelve sus nombres, en orden,
 * salteando los que no se pudieron copiar. Corre afuera del hilo
 * principal.
 */
internal suspend fun nombresDeLasCopias(
    elegidas: List<android.net.Uri>,
    contexto: android.content.Context,
    medios: MediosDelCarrusel,
    momento: Long,
): List<String> =
    withContext(Dispatchers.IO) {
        // i is each file's position in elegidas, so after a failed copy the later indices stay
        // unchanged, e.g. 0 and 2 survive.
        elegidas.mapIndexedNotNull { i, uri ->
            IngresoDeMedios.copiar(contexto, medios, uri, momento, i)
        }
    }
