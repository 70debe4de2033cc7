/*
 * Builds the small stateless composables that the scene editor's panels are assembled from: icon,
 * secondary and text buttons, option chips, color swatches, a labelled slider, a multiline field,
 * cards, separators, and panel header and footer. Each piece draws only from the values it
 * receives and reports taps or edits through callbacks, so the caller owns the state and must pass
 * the new value back for it to show. Colors come from `MaterialTheme.colores` and sizes from
 * `MedidasDeEscenas`, which keeps the pieces consistent. Tappable pieces merge their children into
 * one semantics node carrying a role and a description. `TituloDelPanel` reuses the icon button
 * for its back action, and `ControlDeslizante` reuses `RotuloDelEditor` for its label.
 */
package com.briretix.tallycast.ui.escenas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.componentes.IconoDeChevronIzquierda
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.Trazo

// --- Botones ------------------------------------------------------

@Composable
internal fun BotonDeIconoDelEditor(
    icono: ImageVector,
    nombre: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    habilitado: Boolean = true,
    resaltado: Boolean = false,
) {
    // The modifier order matters: `clip` comes before the optional highlight background and before
    // `tocable`, so both the fill and anything `tocable` draws stay inside the small shape.
    Box(
        modifier = modificador
            .size(MedidasDeEscenas.altoDeLaAccion)
            .clip(MaterialTheme.shapes.small)
            .then(if (resaltado) Modifier.background(MaterialTheme.colores.tinta) else Modifier)
            .tocable(habilitado = habilitado, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // Semantics are merged on the box, so the button is announced once as a button
                // named `nombre`, and the icon below carries no description of its own.
                role = Role.Button
                contentDescription = nombre
                // `disabled()` is only added when `habilitado` is false, so accessibility services
                // report the same state that is passed to `tocable`.
                if (!habilitado) disabled()
            },
        contentAlignment = Alignment.Center,
    ) {
        // The icon is fixed at `ladoDelIconoDeLaBarra` and centered inside a square of side
        // `altoDeLaAccion`.
        Icon(
            imageVector = icono,
            contentDescription = null,
            modifier = Modifier.size(MedidasDeEscenas.ladoDelIconoDeLaBarra),
            tint = when {
                // The disabled tint is checked first, so a disabled button that is also
                // highlighted still shows the muted `atenuado2` icon over the `tinta` fill.
                !habilitado -> MaterialTheme.colores.atenuado2
                // When highlighted, the background is `tinta`, so the icon switches to
                // `sobreTinta` to stay readable against it.
                resaltado -> MaterialTheme.colores.sobreTinta
                else -> MaterialTheme.colores.tinta
            },
        )
    }
}

/**
 * Botón secundario con un icono opcional a la izquierda del texto.
 */
@Composable
internal fun BotonSecundarioDelEditor(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    icono: ImageVector? = null,
) {
    // The height is fixed, and the width grows with the optional icon plus the text. The
    // horizontal padding comes last, after `tocable` and the border, so the tap area and outline
    // include it.
    Row(
        modifier = modificador
            .height(MedidasDeEscenas.altoDelBotonSecundario)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.elevada)
            .border(Trazo.fino, MaterialTheme.colores.linea2, MaterialTheme.shapes.small)
            .tocable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                // The visible text doubles as the accessible name, which is why the icon below has
                // a null description.
                contentDescription = texto
            }
            .padding(horizontal = MedidasDeEscenas.margen, vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without an icon, the row holds only the text, and `spacedBy` adds no gap.
        if (icono != null) {
            Icon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(MedidasDeEscenas.ladoDelIcono),
                tint = MaterialTheme.colores.tinta,
            )
        }
        // `maxLines = 1` keeps the label on one line inside the fixed height.
        Text(
            text = texto,
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

/** Botón de texto sin fondo ni recuadro, en peso medio. */
@Composable
internal fun BotonDeTextoDelEditor(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    rojo: Boolean = false,
) {
    // There is no background or border here. The `clip` only bounds what `tocable` draws, and the
    // content is aligned to the start rather than centered.
    Box(
        modifier = modificador
            .height(MedidasDeEscenas.altoDelBotonDeTexto)
            .clip(MaterialTheme.shapes.small)
            .tocable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = texto
            }
            .padding(horizontal = MedidasDeEscenas.rellenoDelChip, vertical = 0.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // `rojo` only changes the text color. The semantics, size and behaviour are the same
        // either way.
        Text(
            text = texto,
            color = if (rojo) MaterialTheme.colores.rojo else MaterialTheme.colores.tinta,
            maxLines = 1,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

// --- Chip de selección --------------------------------------------

@Composable
internal fun ChipDeOpcion(
    texto: String,
    elegido: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Background and border switch together, so a chosen chip is a solid `tinta` pill with a
    // matching outline. An unselected chip is `elevada` with a `linea2` outline.
    Box(
        modifier = modificador
            .height(MedidasDeEscenas.altoDelChip)
            .clip(CircleShape)
            .background(
                if (elegido) MaterialTheme.colores.tinta else MaterialTheme.colores.elevada,
            )
            .border(
                Trazo.fino,
                if (elegido) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
                CircleShape,
            )
            .tocable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // The chip is announced as a radio button with its `selected` state. The chip does
                // not enforce that only one option in a group is chosen; the caller decides which
                // `elegido` is true.
                role = Role.RadioButton
                selected = elegido
                contentDescription = texto
            }
            .padding(horizontal = MedidasDeEscenas.rellenoDelChip, vertical = 0.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The text flips to `sobreTinta` when chosen so it contrasts with the `tinta` fill.
        Text(
            text = texto,
            color = if (elegido) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

// --- Rótulos ------------------------------------------------------

@Composable
internal fun RotuloDelEditor(texto: String, modificador: Modifier = Modifier) {
    // The label is kept to a single line. `ControlDeslizante` places it at the start of the row,
    // opposite the value.
    Text(
        text = texto,
        modifier = modificador,
        color = MaterialTheme.colores.tinta2,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall.copy(
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        ),
    )
}

// --- Muestra de color ---------------------------------------------

@Composable
internal fun MuestraDeColorDelEditor(
    color: Color,
    nombre: String,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The theme colors are read here, in composable scope, because the `drawBehind` lambda below
    // is not composable and cannot read `MaterialTheme`.
    val aro = MaterialTheme.colores.tinta
    val hueco = MaterialTheme.colores.fondo
    // `drawBehind` sits before `clip` in the chain, so the selection rings are not clipped away by
    // the circle and can extend past the swatch's own bounds.
    Box(
        modifier = modificador
            .size(MedidasDeEscenas.anchoDeLaMuestra)
            // Marca de selección.
            .drawBehind {
                if (elegida) {
                    // The radius is half the smaller side, matching the circle that
                    // `clip(CircleShape)` cuts from the square swatch.
                    val radio = size.minDimension / 2f
                    val grosor = MedidasDeEscenas.aroDeLaMuestra.toPx()
                    // Dos anillos por fuera del círculo de la muestra: uno del color del
                    // fondo pegado a ella y otro de tinta por fuera.
                    drawCircle(
                        color = hueco,
                        radius = radio + grosor,
                        style = Stroke(width = grosor),
                    )
                    // Each stroke is centered on its radius. For example, with radius 20px and a
                    // thickness of 2px, the `hueco` ring covers 21–23px and this `tinta` ring
                    // covers 23–25px, so the two rings touch without overlapping.
                    drawCircle(
                        color = aro,
                        radius = radio + grosor * 2f,
                        style = Stroke(width = grosor),
                    )
                }
            }
            .clip(CircleShape)
            .background(color)
            .border(Trazo.fino, MaterialTheme.colores.linea, CircleShape)
            .tocable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // The swatch is announced by `nombre`, since a plain color has no text of its own,
                // and its selection is exposed like a radio button.
                role = Role.RadioButton
                selected = elegida
                contentDescription = nombre
            },
    )
}

// --- Slider con rótulo --------------------------------------------

@Composable
internal fun ControlDeslizante(
    rotulo: String,
    valor: String,
    fraccion: Float,
    alCambiar: (Float) -> Unit,
    modificador: Modifier = Modifier,
    rango: ClosedFloatingPointRange<Float> = 0f..1f,
) {
    // `modificador` is extended with `fillMaxWidth`, so the slider always spans the available
    // width whatever the caller passes.
    Column(modificador.fillMaxWidth()) {
        // `SpaceBetween` pushes the label to the start and the value to the end of the same row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            RotuloDelEditor(rotulo)
            // `valor` is shown exactly as given. It is not computed from `fraccion`, so the caller
            // must format it and keep it in step with the slider position.
            Text(
                text = valor,
                color = MaterialTheme.colores.atenuado,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
        }
        // `alCambiar` is handed straight to the slider, so it receives positions within `rango`,
        // and the slider only moves when the caller passes the new `fraccion` back.
        Slider(
            value = fraccion,
            onValueChange = alCambiar,
            valueRange = rango,
            colors = SliderDefaults.colors(
                thumbColor = MaterialTheme.colores.tinta,
                activeTrackColor = MaterialTheme.colores.tinta,
                inactiveTrackColor = MaterialTheme.colores.riel,
            ),
        )
    }
}

// --- Campo de texto -----------------------------------------------

/**
 * Campo multilínea con marcador (*placeholder*). La pista sirve a la vez de marcador y de
 * descripción para el lector de pantalla.
 */
@Composable
internal fun CampoDeTextoDelEditor(
    valor: String,
    alCambiar: (String) -> Unit,
    pista: String,
    modificador: Modifier = Modifier,
) {
    // The minimum height of 76dp lets the box grow as the text wraps onto more lines. Padding is
    // applied last, so the border and background enclose it.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = 76.dp)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.elevada)
            .border(Trazo.fino, MaterialTheme.colores.linea2, MaterialTheme.shapes.small)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The placeholder and the field share the same `TopStart` corner, so the hint sits where
        // the first typed character will appear. Because it is emitted first, the field draws on
        // top of it.
        if (valor.isEmpty()) {
            // El marcador se dibuja dentro del campo solo mientras está vacío, con su propio
            // color atenuado.
            Text(
                text = pista,
                color = MaterialTheme.colores.atenuado2,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            )
        }
        // `BasicTextField` no hereda el `LocalTextStyle` de Material, así que se le pasa el
        // estilo explícitamente.
        val estiloDelTexto = MaterialTheme.typography.bodyMedium.copy(
            color = MaterialTheme.colores.tinta,
            fontSize = 15.sp,
            textAlign = TextAlign.Start,
        )
        // The field reports every edit through `alCambiar` and shows only `valor`, so typing has
        // no effect unless the caller stores the new string. `pista` is set as its description, so
        // the hint stays available to a screen reader even after the placeholder disappears.
        BasicTextField(
            value = valor,
            onValueChange = alCambiar,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = pista },
            textStyle = estiloDelTexto,
            cursorBrush = SolidColor(MaterialTheme.colores.tinta),
        )
    }
}

// --- Tarjeta y separadores de la lista ----------------------------

@Composable
internal fun TarjetaDelEditor(
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    // `clip` comes before the background so the card's corners are rounded. The content lambda
    // runs in `ColumnScope`, which stacks its children vertically.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.tarjeta)
            .border(Trazo.fino, MaterialTheme.colores.linea, MaterialTheme.shapes.small),
        content = contenido,
    )
}

/**
 * Draws a full-width line one `Trazo.fino` tall in the `separador` color.
 */
@Composable
internal fun SeparadorDeFila(modificador: Modifier = Modifier) {
    Box(
        modificador
            .fillMaxWidth()
            .height(Trazo.fino)
            .background(MaterialTheme.colores.separador),
    )
}

// --- Cabecera y pie de los paneles del editor ---------------------

/**
 * Cabecera de un panel del editor: un botón de volver opcional, el título y una acción
 * opcional a la derecha.
 */
@Composable
internal fun TituloDelPanel(
    titulo: String,
    modificador: Modifier = Modifier,
    alVolver: (() -> Unit)? = null,
    accion: (@Composable () -> Unit)? = null,
) {
    // The minimum height of `altoDeLaAccion` keeps the header the same height whether or not a
    // back button or an action is present.
    Row(
        modificador
            .fillMaxWidth()
            .heightIn(min = MedidasDeEscenas.altoDeLaAccion),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button only appears when a callback is given, and the title then starts after
        // it.
        if (alVolver != null) {
            // `widthIn(max = altoDeLaAccion)` keeps the back button from growing wider than the
            // square size the icon button already uses.
            BotonDeIconoDelEditor(
                icono = IconoDeChevronIzquierda,
                nombre = stringResource(R.string.escenas_volver_a_las_capas),
                alTocar = alVolver,
                modificador = Modifier.widthIn(max = MedidasDeEscenas.altoDeLaAccion),
            )
        }
        // `weight(1f)` gives the title all the space left over, which pushes the optional action
        // to the end. A long title is cut with an ellipsis rather than shoving the action off the
        // row.
        Text(
            titulo,
            Modifier.weight(1f),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
        // The action slot is composed directly into the row, so it is the caller's job to give it
        // a sensible size.
        if (accion != null) accion()
    }
}

/**
 * Pie de un panel del editor, separado del cuerpo por una línea fina en su borde superior.
 */
@Composable
internal fun PieDelEditor(
    modificador: Modifier = Modifier,
    contenido: @Composable () -> Unit,
) {
    // Read in composable scope for the same reason as the swatch colors: the drawing lambda cannot
    // read `MaterialTheme`. Unlike the other pieces, this color comes from Material's
    // `colorScheme`.
    val colorDeLaLinea = MaterialTheme.colorScheme.outlineVariant
    val grosor = Trazo.fino
    // `drawBehind` comes before `padding`, so the top line spans the full width, including the
    // side margins. The bottom padding uses `altoDelPie` rather than `aireDelPie`, so the space
    // below the content differs from the space above it.
    Box(
        modificador
            .fillMaxWidth()
            .drawBehind {
                // The stroke is centered on y = 0, so half of its thickness falls above the box's
                // top edge.
                drawLine(
                    color = colorDeLaLinea,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = grosor.toPx(),
                )
            }
            .padding(
                start = MedidasDeEscenas.margenDelPanel,
                top = MedidasDeEscenas.aireDelPie,
                end = MedidasDeEscenas.margenDelPanel,
                bottom = MedidasDeEscenas.altoDelPie,
            ),
        contentAlignment = Alignment.TopStart,
    ) { contenido() }
}
