/*
 * Shows a modal bottom sheet for picking a custom color, laid over a dimmed full-screen layer. The
 * picked color is kept as an Int in local state, starting from ColorPropio.inicial. SelectorHsv
 * edits that state, and the preview swatch and hex label read it back on each recomposition. The
 * confirm button passes the value to alElegir and then calls alCerrar, while the scrim only calls
 * alCerrar.
 */
package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores

/** Hoja inferior para elegir un color propio con el selector HSV; un toque fuera de la hoja la cierra. */
@Composable
fun HojaDeColor(alElegir: (Int) -> Unit, alCerrar: () -> Unit, modificador: Modifier = Modifier) {
    // remember has no key and is not saveable, so each time the sheet enters composition it starts
    // again from ColorPropio.inicial, and a configuration change also resets it.
    var elegido by remember { mutableIntStateOf(ColorPropio.inicial) }
    // TopStart applies only to children without their own alignment; the sheet sets BottomCenter
    // itself.
    Box(modifier = modificador.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The scrim is the first child, so the sheet draws above it and only taps that miss the
        // sheet reach this clickable.
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.45f)).clickable { alCerrar() })
        // Padding comes after background, so the card color also fills the padded margin around
        // the content.
        Column(
            // The sheet takes the taps that land on it, so only the layer beneath closes it.
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().pointerInput(Unit) { detectTapGestures { } }
                .clip(RoundedCornerShape(topStart = MedidasDeEquipos.radioDeLaHoja, topEnd = MedidasDeEquipos.radioDeLaHoja))
                .background(MaterialTheme.colores.tarjeta)
                .padding(start = MedidasDeEquipos.aireDeLaHoja, top = MedidasDeEquipos.aireDeSeccion, end = MedidasDeEquipos.aireDeLaHoja, bottom = MedidasDeEquipos.pieDeLaHoja),
            verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLaTarjetaDeDeporte),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.size(MedidasDeEquipos.anchoDeLaManija, MedidasDeEquipos.altoDeLaManija).clip(CircleShape).background(MaterialTheme.colores.linea2))
            Text(stringResource(R.string.equipos_otro_color), color = MaterialTheme.colores.tinta, style = MaterialTheme.typography.titleLarge.copy(fontSize = 17.sp, fontWeight = FontWeight.SemiBold), modifier = Modifier.fillMaxWidth())
            // The selector receives the current value and writes back through the lambda, so the
            // swatch and hex text update whenever it reports a color.
            SelectorHsv(elegido, { elegido = it })
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLaFilaDeLaHoja),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Color(Int) reads elegido as a packed ARGB value.
                Box(Modifier.size(MedidasDeEquipos.muestraDeLaHoja).clip(CircleShape).background(Color(elegido)).border(Trazo.fino, MaterialTheme.colores.linea2, CircleShape))
                // weight(1f) gives the label the width that remains, which pushes the button to
                // the row's end.
                Text(ColorPropio.hexadecimal(elegido), color = MaterialTheme.colores.tinta, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium, letterSpacing = 0.6.sp), modifier = Modifier.weight(1f))
                // alElegir runs before alCerrar, so the value is delivered while the sheet is
                // still shown; closing by any other path reports nothing.
                BotonPrincipal(stringResource(R.string.equipos_usar_color), { alElegir(elegido); alCerrar() }, anchoCompleto = false)
            }
        }
    }
}
