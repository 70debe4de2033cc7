/*
 * Renders a scene picker: a header with edit and close buttons, then a grid of tappable scene
 * cards laid out in rows. SelectorDeEscenas splits the scene list into rows by a column count and
 * marks a card as live when its scene id matches the active scene's id. A tap on a card calls
 * alElegir with that card's scene. The picker keeps no state of its own, so the live highlight
 * moves only when the caller passes in a new escenaActiva.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.ui.CampoDeMuestra
import com.briretix.tallycast.ui.DatosDeLaEscena
import com.briretix.tallycast.ui.EscenaDibujada
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/** Columnas de la rejilla en la hoja. */
private const val COLUMNAS_EN_LA_HOJA = 4

/** Columnas de la rejilla en el panel lateral. */
private const val COLUMNAS_EN_EL_PANEL = 2

/**
 * Selector de escenas: una cabecera con sus acciones y una rejilla con una tarjeta por escena,
 * de dos columnas en el panel horizontal y de cuatro en la hoja. El modificador externo decide
 * la forma.
 */
@Composable
fun SelectorDeEscenas(
    escenaActiva: Escena,
    escenas: List<Escena>,
    horizontal: Boolean,
    datos: DatosDeLaEscena,
    medios: MediosDelCarrusel,
    orientacion: Orientacion,
    alElegir: (Escena) -> Unit,
    alEditar: () -> Unit,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxWidth is chained onto it, so full width is
    // applied whatever modifier is passed in.
    Column(
        modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // The trailing lambda holds the header's actions, with edit written before close.
        CabeceraDelPanel(
            titulo = stringResource(R.string.estudio_escenas),
        ) {
            BotonDeLaCabecera(
                texto = stringResource(R.string.escenas_editar),
                alTocar = alEditar,
            )
            BotonDeLaCabecera(
                texto = stringResource(R.string.estudio_cerrar),
                alTocar = alCerrar,
            )
        }

        // The panel beside the content is narrower, so it gets two columns; the sheet gets four.
        val columnas = if (horizontal) COLUMNAS_EN_EL_PANEL else COLUMNAS_EN_LA_HOJA
        // With five scenes and four columns, chunked gives a row of four and a row of one. An
        // empty list gives no rows, so only the header shows.
        for (fila in escenas.chunked(columnas)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                verticalAlignment = Alignment.Top,
            ) {
                for (escena in fila) {
                    // Being live is decided by comparing ids rather than whole objects. A scene
                    // with the same id as escenaActiva is marked even if it is a different
                    // instance. weight(1f) gives every card an equal share of the row.
                    TarjetaDeEscenaDelEstudio(
                        escena = escena,
                        puesta = escena.id == escenaActiva.id,
                        orientacion = orientacion,
                        datos = datos,
                        medios = medios,
                        alTocar = { alElegir(escena) },
                        modificador = Modifier.weight(1f),
                    )
                }
                // Los huecos mantienen las columnas del tamaño de una tarjeta: sin ellos, una fila
                // incompleta estiraría sus escenas.
                repeat(columnas - fila.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Una escena en su tarjeta: la vista previa en el marco de su orientación y debajo su nombre,
 * en rojo cuando es la que está al aire.
 */
@Composable
private fun TarjetaDeEscenaDelEstudio(
    escena: Escena,
    puesta: Boolean,
    orientacion: Orientacion,
    datos: DatosDeLaEscena,
    medios: MediosDelCarrusel,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The formatted resource puts the scene name into the spoken label, because the merged
    // semantics below stand in for the card's children.
    val descripcion = stringResource(R.string.estudio_poner_al_aire, escena.nombre)
    Column(
        modificador
            .cromo(MaterialTheme.shapes.small, MaterialTheme.colores.elevada, MaterialTheme.colores.linea2)
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = descripcion
                selected = puesta
            }
            .padding(Espacio.xs),
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(if (orientacion.esHorizontal) 16f / 9f else 3f / 4f)
                .clip(MaterialTheme.shapes.small)
                .background(MaterialTheme.colores.tinta2)
                .let {
                    // Only the live card gets the thick red border; the others keep the modifier
                    // chain unchanged.
                    if (puesta) it.border(
                        Trazo.grueso,
                        MaterialTheme.colores.rojo,
                        MaterialTheme.shapes.small,
                    ) else it
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Box draws its children in order, so the camera sample sits underneath and
            // EscenaDibujada paints over it.
            if (escena.conCamara) CampoDeMuestra(Modifier.fillMaxSize())
            EscenaDibujada(
                escena = escena,
                orientacion = orientacion,
                datos = datos,
                medios = medios,
                modificador = Modifier.fillMaxSize(),
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Un punto rojo delante del nombre de la escena puesta.
            if (puesta) {
                Box(
                    Modifier.size(6.dp).background(MaterialTheme.colores.rojo, FormaRedonda),
                )
                Spacer(Modifier.size(Espacio.xs))
            }
            // One line with an ellipsis keeps a long name from wrapping, so the label row stays
            // one line tall.
            Text(
                text = escena.nombre,
                style = MaterialTheme.tipo.rotuloDeLaEscena,
                color = if (puesta) MaterialTheme.colores.rojo else MaterialTheme.colores.tinta2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
