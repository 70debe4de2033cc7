/*
 * Shows a team crest at the fixed side MedidasDelEscudo.LADO. With a bitmap it hands off to the
 * library EscudoDeEquipo, passing LADO for both sizes. Without one it centres the small ink glyph
 * in a box of that same side, so the layout takes the same space either way.
 */
package com.briretix.tallycast.ui.estudio

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.briretix.tallycast.ui.biblioteca.equipos.EscudoDeEquipo
import com.briretix.tallycast.ui.theme.GlifoDeEscudo
import com.briretix.tallycast.ui.theme.GlifoDelEscudo

/**
 * El escudo del equipo en los paneles del estudio: el dibujo en su lado, o sin dibujo la insignia
 * chica del escudo centrada en el mismo lado.
 */
@Composable
internal fun EscudoDeEquipo(dibujo: Bitmap?) {
    if (dibujo != null) {
        EscudoDeEquipo(dibujo, MedidasDelEscudo.LADO, MedidasDelEscudo.LADO)
    } else {
        Box(Modifier.size(MedidasDelEscudo.LADO), contentAlignment = Alignment.Center) {
            GlifoDeEscudo(MedidasDelEscudo.INSIGNIA, GlifoDelEscudo.tinta)
        }
    }
}
