package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable

/** Dibuja una base como un cuadrado girado 45° alrededor de [centro]:
 * rellena con [tinta] si está ocupada; si no, con [relleno] y contorno. */
private fun DrawScope.dibujarRombo(
    tinta: Color,
    medio: Float,
    lado: Float,
    relleno: Color,
    trazo: Float,
    centro: Offset,
    ocupada: Boolean,
) {
    withTransform({ rotate(degrees = 45f, pivot = centro) }) {
        // The corner sits medio away from centro on both axes, so medio must be half of lado for
        // the square to stay centred on the pivot; e.g. lado 20, medio 10, centro (50,50) gives
        // corner (40,40) and covers 40..60.
        val esquina = Offset(centro.x - medio, centro.y - medio)
        val hueco = Size(lado, lado)
        if (ocupada) {
            drawRect(tinta, topLeft = esquina, size = hueco)
        } else {
            drawRect(relleno, topLeft = esquina, size = hueco)
            // The outline is drawn after the fill so it stays on top; the stroke straddles the
            // edge, so half of trazo falls outside the square.
            drawRect(tinta, topLeft = esquina, size = hueco, style = Stroke(width = trazo))
        }
    }
}

/** Fila del marcador: etiqueta y un punto tocable por cada valor posible. */
@Composable
private fun FilaDeLaCuenta(
    etiqueta: String,
    cuantos: Int,
    valor: Int,
    nombreDelPunto: Int,
    alElegir: (Int) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            text = etiqueta,
            style = MaterialTheme.tipo.rotuloDeLaEscena.copy(fontSize = 12.sp),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
        )
        // Dot i stands for value i + 1 and is filled while i < valor; a valor above cuantos fills
        // every dot.
        repeat(cuantos) { i ->
            val lleno = i < valor
            val numero = i + 1
            val descripcion = stringResource(nombreDelPunto, numero)
            // With valor 3, tapping dot 3 sends 2 and tapping dot 5 sends 5; with valor 1, tapping
            // dot 1 sends 0, which clears the row.
            Box(
                modifier = Modifier
                    .size(18.dp)
                    .tocable(escala = 0.97f) {
                        // Tocar el punto del valor actual lo baja en uno;
                        // cualquier otro fija el valor en ese punto.
                        alElegir(if (valor == numero) i else numero)
                    }
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = descripcion
                        // Screen readers report filled dots as selected, matching what is drawn.
                        selected = lleno
                    },
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .then(
                            if (lleno) Modifier.background(MaterialTheme.colores.tinta, FormaRedonda)
                            else Modifier.border(1.5.dp, MaterialTheme.colores.tinta, FormaRedonda),
                        ),
                )
            }
        }
    }
}
