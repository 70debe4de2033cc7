package com.briretix.tallycast.estudio

import android.graphics.Bitmap
import com.briretix.tallycast.ui.TransicionDeEscena

/** El cuadro [indice] del deslizamiento. */
internal fun cuadroDelDeslizamiento(
    deslizamiento: TransicionDeEscena,
    indice: Int,
): Bitmap = deslizamiento.cuadroDelIndice(indice)
