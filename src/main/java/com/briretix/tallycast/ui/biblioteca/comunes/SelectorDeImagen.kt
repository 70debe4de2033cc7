/*
 * Puts the system content picker behind a button. The launcher is remembered across
 * recompositions, and its result callback reads the chosen image into memory.
 */
package com.briretix.tallycast.ui.biblioteca.comunes

import android.content.ActivityNotFoundException
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

/**
 * Botón que abre el selector de imágenes del teléfono y entrega los bytes de la elegida a
 * [alElegir]. Si no se puede abrir el selector o leer la imagen, avisa a [alFallar];
 * volver del selector sin elegir no cambia nada.
 */
@Composable
fun SelectorDeImagen(
    rotulo: String,
    alElegir: (ByteArray) -> Unit,
    alFallar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val contexto = LocalContext.current
    // A null uri means the picker closed without a choice, so neither callback runs.
    val lanzador = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The result is null when the stream cannot be opened or reading throws, and then
            // alFallar is called.
            val bytes = runCatching {
                contexto.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            }.getOrNull()
            if (bytes != null) alElegir(bytes) else alFallar()
        }
    }
    BotonSecundarioDeBiblioteca(
        rotulo,
        {
            try {
                lanzador.launch("image/*")
            } catch (_: ActivityNotFoundException) {
                alFallar()
            }
        },
        modificador,
    )
}
