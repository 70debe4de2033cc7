package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Acento
import com.briretix.tallycast.ui.theme.Elevacion
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.estado
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.Opacidad
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

// === LAS PIEZAS DEL ESTUDIO ==================================================
// Los botones y el marco del panel del estudio.

/** La tinta que va sobre el acento de la repeticion. */
private val TINTA_SOBRE_LA_REPETICION = Color(0xFF161616)

/** El marco del panel. Con caja lleva sombra, el fondo del tema y relleno;
 * sin caja, el modificador queda tal cual. */
@Composable
fun CajaDelPanel(
    horizontal: Boolean,
    modificador: Modifier = Modifier,
    conCaja: Boolean = true,
    // el relleno vertical de la caja y el aire entre las partes.
    rellenoVertical: Dp = MedidasDelEstudio.RELLENO_VERTICAL,
    separacion: Dp = Espacio.sm,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    // One shape is shared by the shadow and cromo, so the shadow follows the same corners as the
    // background.
    val forma = MaterialTheme.shapes.medium
    val caja = if (conCaja) {
        modificador
            // en horizontal la sombra es mas alta.
            .shadow(
                elevation = if (horizontal) Elevacion.alta else Elevacion.media,
                shape = forma,
            )
            .cromo(forma, MaterialTheme.colores.fondo)
            .padding(MedidasDelEstudio.RELLENO_LATERAL, rellenoVertical)
    } else {
        // Without a box there is no shadow, background or padding. Only the column spacing and the
        // tap catcher remain.
        modificador
    }
    Column(
        // el marco atrapa los toques que caen sobre el, para que no pasen
        // a lo que esta debajo.
        modifier = caja.pointerInput(Unit) { detectTapGestures { } },
        verticalArrangement = Arrangement.spacedBy(separacion),
        horizontalAlignment = Alignment.Start,
        content = contenido,
    )
}

@Composable
fun BotonDeIcono(
    nombre: String,
    icono: ImageVector,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    habilitado: Boolean = true,
    ancho: Dp = MedidasDelEstudio.ALTO_DE_ACCION,
    alto: Dp = MedidasDelEstudio.ALTO_DE_ACCION,
    fondo: Color = MaterialTheme.colores.elevada,
    tinte: Color = MaterialTheme.colores.tinta,
    borde: Color? = MaterialTheme.colores.linea2,
    // el CHICO por defecto.
    tamanoDelIcono: Dp = Icono.chico,
) {
    // The order of the modifiers matters. Alpha comes before cromo, so the background and border
    // fade along with the icon. Cromo comes before tocable, so the shape and fill are drawn over
    // the same size the touch covers. Width and height both default to the same measure, which
    // gives a square button.
    Box(
        modifier = modificador
            .size(ancho, alto)
            // deshabilitado se ve apagado, no solo por la semantica.
            .alpha(if (habilitado) Opacidad.plena else Opacidad.apagada)
            // la pieza comun del fondo y el borde.
            .cromo(MaterialTheme.shapes.small, fondo, borde)
            .tocable(habilitado, escala = ESCALA_DEL_ESTUDIO, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // mergeDescendants makes the whole box one node for the screen reader. Its role
                // and name come from here, so the icon below adds nothing of its own.
                role = Role.Button
                contentDescription = nombre
                if (!habilitado) disabled()
            },
        contentAlignment = Alignment.Center,
    ) {
        // The description is null because the box already carries the name. Giving the icon one
        // too would add a second label to the merged node.
        Icon(icono, contentDescription = null, modifier = Modifier.size(tamanoDelIcono), tint = tinte)
    }
}

/** El boton chico de la cabecera. Oscuro por defecto; el resaltado va en
 * tinta. */
@Composable
fun BotonDeLaCabecera(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    resaltado: Boolean = false,
) {
    // The padding comes last, so the background, touch area and semantics cover the padded width,
    // and only the text is inset.
    Box(
        modifier = modificador
            .height(32.dp)
            // la misma pieza comun del fondo y el borde.
            .cromo(
                MaterialTheme.shapes.small,
                if (resaltado) MaterialTheme.colores.tinta else MaterialTheme.colores.elevada,
                if (resaltado) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
            )
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = texto
            }
            .padding(horizontal = Espacio.xs + 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            texto,
            style = MaterialTheme.tipo.rotuloDeLaEscena.copy(
                fontSize = 11.sp, fontWeight = FontWeight.Medium,
            ),
            color = if (resaltado) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** La barra del panel: el titulo a la izquierda y las acciones a la
 * derecha. */
@Composable
fun CabeceraDelPanel(
    titulo: String,
    modificador: Modifier = Modifier,
    acciones: @Composable RowScope.() -> Unit,
) {
    Row(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the title all the space the actions leave over. The actions keep their
        // size and the title ends in an ellipsis.
        Text(
            titulo,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.tipo.tituloDelPanel.copy(fontSize = 13.sp),
            color = MaterialTheme.colores.tinta,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        acciones()
    }
}

/** El boton grande. Cambia de color segun la clase de la accion. */
@Composable
fun BotonPrincipal(
    texto: String,
    clase: ClaseDeLaAccion,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    habilitado: Boolean = true,
    // lo que lee el lector de pantalla; por defecto, el texto.
    nombre: String = texto,
) {
    // These two when blocks list every class without an else. A new class will not compile until
    // it gets a fill and an ink here.
    val fondo = when (clase) {
        ClaseDeLaAccion.SALIR, ClaseDeLaAccion.VOLVER -> MaterialTheme.colores.tinta
        // With a transparent fill, TERMINAR is marked only by its ink and border in the on-air
        // color.
        ClaseDeLaAccion.TERMINAR -> androidx.compose.ui.graphics.Color.Transparent
        ClaseDeLaAccion.PASAR -> Acento.repeticion
    }
    val contenido = when (clase) {
        ClaseDeLaAccion.SALIR, ClaseDeLaAccion.VOLVER -> MaterialTheme.colores.sobreTinta
        ClaseDeLaAccion.TERMINAR -> MaterialTheme.estado.alAire
        ClaseDeLaAccion.PASAR -> TINTA_SOBRE_LA_REPETICION
    }
    // This one has an else, so a new class gets no border unless it is added here.
    val borde = when (clase) {
        // solo TERMINAR lleva borde, en el color de al aire.
        ClaseDeLaAccion.TERMINAR -> MaterialTheme.estado.alAire
        else -> null
    }
    // spacedBy with CenterHorizontally centers the dot and the text as a group, with Espacio.sm
    // between them.
    Row(
        modificador
            .height(MedidasDelEstudio.ALTO_DEL_BOTON_PRINCIPAL)
            .alpha(if (habilitado) Opacidad.plena else Opacidad.apagada)
            .cromo(MaterialTheme.shapes.small, fondo, borde)
            .tocable(habilitado, escala = ESCALA_DEL_ESTUDIO, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
                if (!habilitado) disabled()
            },
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only SALIR shows the dot. VOLVER shares its colors but has no dot.
        if (clase == ClaseDeLaAccion.SALIR) {
            // el punto al aire junto al texto.
            Box(
                Modifier
                    .size(10.dp)
                    .background(Acento.alAire, FormaRedonda),
            )
        }
        Text(
            texto,
            style = MaterialTheme.tipo.accionDelEstudio,
            color = contenido,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** La opcion chica del panel: elegida o no. */
@Composable
fun OpcionDelPanel(
    texto: String,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    Box(
        modificador
            .height(MedidasDelEstudio.ALTO_DE_LA_OPCION)
            .cromo(
                MaterialTheme.shapes.small,
                if (elegida) MaterialTheme.colores.tinta else MaterialTheme.colores.elevada,
                if (elegida) null else MaterialTheme.colores.linea2,
            )
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = texto
                // The chosen state is announced through selected, not only through the color.
                selected = elegida
            }
            .padding(horizontal = MedidasDelEstudio.RELLENO_LATERAL),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            texto,
            style = MaterialTheme.tipo.rotuloDeLaEscena,
            color = if (elegida) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** El punto de color que dice un estado. */
@Composable
fun PuntoDeEstado(color: Color, modificador: Modifier = Modifier) {
    Box(
        modificador
            .size(9.dp)
            .background(color, FormaRedonda),
    )
}

/** La linea fina entre la barra y el cuerpo del panel. */
@Composable
fun SeparadorDelPanel(modificador: Modifier = Modifier) {
    Box(
        modificador
            .fillMaxWidth()
            .height(1.dp)
            .background(MaterialTheme.colores.linea),
    )
}

@Composable
fun CerrarElPanel(alTocar: () -> Unit, modificador: Modifier = Modifier) {
    // The close button is the plain header button and is never highlighted.
    BotonDeLaCabecera(stringResource(R.string.estudio_cerrar), alTocar, modificador)
}
