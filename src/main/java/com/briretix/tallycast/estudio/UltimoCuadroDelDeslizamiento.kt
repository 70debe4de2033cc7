package com.briretix.tallycast.estudio

import android.graphics.Bitmap
import com.briretix.tallycast.ui.TransicionDeEscena

/** El último cuadro del deslizamiento, con el progreso completo. */
internal fun ultimoCuadroDelDeslizamiento(deslizamiento: TransicionDeEscena): Bitmap =
    deslizamiento.cuadro(1f)
