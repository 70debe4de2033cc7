package com.briretix.tallycast

import com.briretix.tallycast.core.AvisoDeVersion
import java.io.File

/** Baja el paquete a [destino] y muestra el progreso en pantalla. */
internal suspend fun InicioActivity.bajarEInstalarProgreso(
    aviso: AvisoDeVersion,
    destino: File,
) {
    // Each progress value from the download goes straight to the screen, unfiltered.
    descargar(aviso, destino) { mostrarProgreso(it) }
}
