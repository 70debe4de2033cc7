package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.FormaRedonda

/**
 * El dibujo de la cuenta de un destino: la foto de la cuenta, recortada en
 * redondo y con la marca del destino encima, o el dibujo del destino cuando
 * no hay foto o aún no se ha cargado.
 */
@Composable
private fun DibujoDeLaCuenta(salida: SalidaDeDestino, lado: Dp) {
    val foto = salida.fotoDeLaCuenta
    // A blank address is treated like no photo, so no load is started.
    if (foto.isNullOrBlank()) {
        DibujoDelDestino(salida.icono, salida.activa, lado = lado)
        return
    }

    // The painter is remembered per address; a new address restarts the load.
    val pintor = rememberAsyncImagePainter(foto)
    // Collecting the painter state recomposes this when the load finishes; without it the box
    // would keep the fallback.
    val cargo by pintor.state.collectAsState()
    Box(modifier = Modifier.size(lado), contentAlignment = Alignment.TopStart) {
        // Only a finished load shows the photo. While loading, and on error or an empty result,
        // the destination drawing fills the box instead, so the slot is never left blank.
        if (cargo is AsyncImagePainter.State.Success) {
            Image(
                painter = pintor,
                contentDescription = null,
                modifier = Modifier.size(lado).clip(FormaRedonda),
                contentScale = ContentScale.Crop
            )
            // La marca del destino, en la esquina inferior derecha de la foto.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(MedidaDelAsistente.ladoDeLaMarcaSobreElAvatar)
                    .clip(FormaRedonda)
                    .background(MaterialTheme.colores.elevada),
                contentAlignment = Alignment.Center
            ) {
                DibujoDelDestino(
                    salida.icono,
                    salida.activa,
                    lado = MedidaDelAsistente.ladoDelDibujoDeLaMarcaSobreElAvatar
                )
            }
        } else {
            DibujoDelDestino(salida.icono, salida.activa, lado = lado)
        }
    }
}
