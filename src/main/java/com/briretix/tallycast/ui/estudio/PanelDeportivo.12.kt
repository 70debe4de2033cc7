package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign

import com.briretix.tallycast.R
import com.briretix.tallycast.estudio.RelojDelPartido
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.extra
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable

// ----------------------------------------------------------------------------------------------

@Composable
private fun EscribirElTiempo(
    reloj: RelojDelPartido,
    horizontal: Boolean,
    alCerrar: () -> Unit,
    alAplicar: (Int) -> Unit
) {
    // Holds only the typed digits, at most four; empty means nothing typed yet, so the live clock
    // is shown instead.
    var escrito by remember { mutableStateOf("") }
    // Lo tecleado se rellena con ceros a la izquierda hasta cuatro cifras (mmss).
    val cuatro = escrito.padStart(4, '0')
    val lectura = CorreccionDelTiempo.leer(cuatro)
    val aplicable = if (escrito.isEmpty()) null
    else CorreccionDelTiempo.segundos(lectura, reloj.segundos)
    // An invalid reading only turns the display to the warning colour; whether Done works depends
    // on aplicable.
    val invalido = lectura is LecturaDelTiempo.Invalido
    val mostrado = if (escrito.isEmpty()) GestoDelTiempo.texto(reloj.segundos)
    else cuatro.take(2) + ":" + cuatro.drop(2)
    val listo = stringResource(R.string.estudio_reloj_listo)
    CabeceraDelPanel(stringResource(R.string.estudio_tiempo)) { CerrarElPanel(alCerrar) }
    Text(
        text = mostrado,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Espacio.xs),
        color = if (invalido) MaterialTheme.extra.warnText else MaterialTheme.colores.tinta,
        textAlign = TextAlign.Center,
        maxLines = 1,
        style = MaterialTheme.tipo.cifraDelReloj
    )
    val filas = listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
        listOf("", "0", "⌫")
    )
    for (fila in filas) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            verticalAlignment = Alignment.Top
        ) {
            for (n in fila) {
                // The blank key keeps 0 centred under 8; it gets no chrome, no click and no label.
                val vacia = n.isEmpty()
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(
                            if (horizontal) MedidasDelEstudio.ALTO_DE_LA_TECLA
                            else MedidasDelEstudio.ALTO_DE_LA_TECLA_VERTICAL
                        )
                        .then(
                            if (vacia) Modifier
                            else Modifier
                                .cromo(MaterialTheme.shapes.small,
                                    MaterialTheme.colores.elevada,
                                    MaterialTheme.colores.linea2)
                                .tocable(escala = 0.97f, onClick = remember(n) {
                                    {
                                        // Backspace on an empty entry leaves it empty. A fifth
                                        // digit is ignored, so the padded text never exceeds four
                                        // characters. The lambda reads escrito from state when
                                        // tapped, so it is keyed only on n.
                                        escrito = if (n == "⌫")
                                            escrito.dropLast(1)
                                        else if (escrito.length < 4)
                                            escrito + n
                                        else escrito
                                    }
                                })
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    if (!vacia) Text(
                        text = n,
                        color = MaterialTheme.colores.tinta,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge
                    )
                }
            }
        }
    }
    // Enabled when nothing is typed, where it only closes, or when the typed time yields seconds
    // to apply.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MedidasDelEstudio.ALTO_DE_ACCION)
            .cromo(MaterialTheme.shapes.small,
                MaterialTheme.colores.tinta,
                habilitadoOCanto(
                    escrito.isEmpty() || aplicable != null
                ))
            .tocable(
                escrito.isEmpty() || aplicable != null,
                0.97f,
                onClick = remember(aplicable, alCerrar, alAplicar) {
                    {
                        // With nothing typed, Done just closes and the clock is left as it was.
                        // aplicable is a plain value captured here, which is why it is a key of
                        // remember.
                        if (escrito.isEmpty()) alCerrar()
                        else if (aplicable != null) {
                            // Apply before closing.
                            alAplicar(aplicable)
                            alCerrar()
                        }
                    }
                })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = listo
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = listo,
            color = MaterialTheme.colores.sobreTinta,
            maxLines = 1,
            style = MaterialTheme.tipo.rotuloDeLaEscena
        )
    }
}
