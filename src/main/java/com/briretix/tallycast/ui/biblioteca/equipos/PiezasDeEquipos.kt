/*
 * Provides the Compose pieces of the team library screens: shields, the top bar, group headers and
 * cards of team rows, sport filter chips, a search field, form fields, sport cards, colour
 * swatches, buttons and a delete-confirmation dialog. Each composable takes its current values and
 * reports user actions through callbacks. None keeps state of its own beyond the chip row's scroll
 * position and two remembered lambdas. Colours come from MaterialTheme.colores, and sizes and
 * spacing from MedidasDeEquipos. Tappable elements pair tocable with merged semantics that give a
 * role and a spoken name, and decorative icons carry no description.
 */
package com.briretix.tallycast.ui.biblioteca.equipos

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.ui.componentes.IconoDeChevronDerecha
import com.briretix.tallycast.ui.componentes.IconoDeLupa
import com.briretix.tallycast.ui.componentes.IconoDeSumaFuerte
import com.briretix.tallycast.ui.componentes.IconoDeVolver
import com.briretix.tallycast.ui.preparacion.nombreDeDeporte
import com.briretix.tallycast.ui.theme.GlifoDeEscudo
import com.briretix.tallycast.ui.theme.GlifoDelEscudo
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable

// Escudo: 24×28.
private const val ANCHO_DEL_ESCUDO = 24f
private const val ALTO_DEL_ESCUDO = 28f
/**
 * The outline is drawn on a 24×28 design grid and stretched to the actual box with separate x and
 * y factors, so a box of another ratio distorts it rather than letterboxing. For a 48×56 px box
 * both factors are 2: the top point lands at (24, 3), the straight sides run down to y = 26, and
 * the two cubic curves meet at the bottom tip (24, 53).
 */
private val FORMA_DEL_ESCUDO: Shape = GenericShape { size, _ ->
    val x = size.width / ANCHO_DEL_ESCUDO
    val y = size.height / ALTO_DEL_ESCUDO
    moveTo(12f * x, 1.5f * y)
    lineTo(22f * x, 5f * y)
    lineTo(22f * x, 13f * y)
    cubicTo(22f * x, 19.5f * y, 17.6f * x, 24.3f * y, 12f * x, 26.5f * y)
    cubicTo(6.4f * x, 24.3f * y, 2f * x, 19.5f * y, 2f * x, 13f * y)
    lineTo(2f * x, 5f * y)
    // close() joins the left side back to the top point, so the stroked outline has no gap at the
    // apex.
    close()
}

/**
 * El logo del equipo: el dibujo, o el glifo del escudo si no hay.
 */
@Composable
fun EscudoDeEquipo(dibujo: Bitmap?, ancho: Dp, alto: Dp, modificador: Modifier = Modifier) {
    // The box is sized to ancho × alto after the caller's modifiers, and whichever branch runs is
    // centered in it.
    Box(modificador.size(ancho, alto), contentAlignment = Alignment.Center) {
        if (dibujo != null) {
            // ContentScale.Fit keeps the bitmap's aspect ratio and shrinks or grows it to fit
            // inside the box. For example, a square logo in a 24×28 dp slot draws at 24×24 dp with
            // 2 dp bands above and below.
            Image(
                bitmap = dibujo.asImageBitmap(), contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit,
            )
        } else {
            // The glyph gets the smaller of the two sides, so in a 24×28 dp box it is 24 dp and
            // stays inside the box.
            GlifoDeEscudo(
                minOf(ancho, alto), GlifoDelEscudo.tinta,
            )
        }
    }
}

/** Escudo vacío: contorno punteado. */
@Composable
fun EscudoVacio(ancho: Dp, alto: Dp, modificador: Modifier = Modifier) {
    // The colour is read during composition and captured by the draw lambda below.
    val color = MaterialTheme.colores.linea2
    Canvas(modificador.size(ancho, alto)) {
        // The scale comes from the width only, so stroke and dashes follow the width while the
        // path itself still stretches to the height. With a 48 px wide canvas, escala is 2, which
        // gives a 2.4 px line with 4.4 px dashes and 3.2 px gaps.
        val escala = size.width / ANCHO_DEL_ESCUDO
        val trazo = Stroke(
            width = 1.2f * escala,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(2.2f * escala, 1.6f * escala), 0f),
        )
        // A GenericShape produces an Outline.Generic, so the path branch does the drawing here.
        // The rectangle and rounded branches keep the when covering every Outline kind.
        when (val contorno = FORMA_DEL_ESCUDO.createOutline(size, layoutDirection, this)) {
            is Outline.Rectangle -> drawRect(color, contorno.rect.topLeft, contorno.rect.size, style = trazo)
            is Outline.Rounded -> {
                val r = contorno.roundRect
                drawRoundRect(
                    color, topLeft = androidx.compose.ui.geometry.Offset(r.left, r.top),
                    size = androidx.compose.ui.geometry.Size(r.width, r.height),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(r.topLeftCornerRadius.x),
                    style = trazo,
                )
            }
            is Outline.Generic -> drawPath(contorno.path, color, style = trazo)
        }
    }
}

/**
 * Barra superior de la biblioteca de equipos: título de sección con un botón de regreso
 * opcional.
 */
@Composable
internal fun BarraDeEquipos(
    titulo: String,
    alVolver: (() -> Unit)? = null,
    modificador: Modifier = Modifier,
) {
    // The bar has a fixed height. The title takes whatever width the optional back button leaves.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeLaBarra),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Without alVolver no back target is composed at all, and the title starts at the left
        // edge plus its start padding.
        if (alVolver != null) {
            val textoVolver = stringResource(R.string.biblioteca_volver)
            // The back target is a square of altoDeLaAccionSecundaria with the icon centered.
            // Merged semantics make it one button whose spoken name is biblioteca_volver, because
            // the icon itself has no description.
            Box(
                modifier = Modifier
                    .size(MedidasDeEquipos.altoDeLaAccionSecundaria)
                    .tocable(onClick = alVolver)
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = textoVolver
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = IconoDeVolver,
                    contentDescription = null,
                    modifier = Modifier.size(MedidasDeEquipos.iconoDeLaAccion),
                    tint = MaterialTheme.colores.tinta,
                )
            }
        }
        // weight(1f) gives the title all remaining width. A long title stays on one line and ends
        // in an ellipsis.
        Text(
            text = titulo,
            modifier = Modifier
                .weight(1f)
                .padding(start = MedidasDeEquipos.rellenoDeLaBarra),
            color = MaterialTheme.colores.tinta,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

/**
 * Shows a sport's drawable as a square of side lado, with no description; every use in this file
 * sits next to the sport's name. The when has no else branch, so adding a Deporte value will not
 * compile until it gets a drawable here.
 */
@Composable
internal fun DibujoDeDeporte(
    deporte: Deporte,
    lado: Dp,
    modificador: Modifier = Modifier,
) {
    val icono = when (deporte) {
        Deporte.FUTBOL -> R.drawable.ic_deporte_futbol
        Deporte.BEISBOL -> R.drawable.ic_deporte_beisbol
    }
    Image(
        painter = painterResource(icono),
        contentDescription = null,
        modifier = modificador.size(lado),
    )
}

/*
 * El bloque de equipos de «Mis equipos».
 *
 *  - El conmutador Por equipo / Por deporte y sus dos aspectos.
 *  - La fila de equipo: letra digital rellena del color, nombre y seña.
 *  - El encabezado de grupo y la tarjeta que contiene a sus equipos.
 *  - La hoja de un equipo, con su caja de edición.
 */


@Composable
fun EncabezadoDeGrupo(
    deporte: Deporte,
    cuenta: String,
    modificador: Modifier = Modifier,
) {
    // SpaceBetween keeps the icon and sport name at the start and pushes the count to the end.
    // cuenta arrives already formatted, so any number or plural wording comes from the caller.
    Row(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DibujoDeDeporte(deporte, MedidasDeEquipos.iconoDelGrupo)
            Text(
                stringResource(nombreDeDeporte(deporte)),
                style = MaterialTheme.typography.titleSmall.copy(
                    fontWeight = FontWeight.Medium,
                    fontSize = 15.sp,
                ),
                color = MaterialTheme.colores.tinta,
            )
        }
        Text(
            cuenta,
            style = MaterialTheme.typography.bodySmall.copy(
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
            ),
            color = MaterialTheme.colores.atenuado,
        )
    }
}
/**
 * Places a group's teams in one bordered card. Clip and border use the same small shape, so the
 * rows are drawn inside the rounded corners. Each row reports its team's id through alAbrirEquipo,
 * and an empty list still composes the card with no rows.
 */
@Composable
fun TarjetaDeGrupo(
    equipos: List<EquipoEnLaLista>,
    alAbrirEquipo: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    Column(
        modificador
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.tarjeta)
            .border(Trazo.fino, MaterialTheme.colores.linea, MaterialTheme.shapes.small),
    ) {
        // Only rows after the first get a separator. With three teams, rows 1 and 2 draw a top
        // line, and row 0 sits against the card's own border.
        equipos.forEachIndexed { i, equipo ->
            FilaDeEquipo(equipo, alTocar = { alTocarEquipo(alAbrirEquipo, equipo) }, conSeparador = i > 0)
        }
    }
}

/** Avisa a [alAbrirEquipo] el id del equipo tocado. */
private fun alTocarEquipo(alAbrirEquipo: (String) -> Unit, equipo: EquipoEnLaLista) = alAbrirEquipo(equipo.id)

/**
 * One tappable team row showing shield, name, short mark and chevron. The modifier order matters.
 * The separator is drawn before padding, so it spans the full width. The tap target and semantics
 * also come before padding, so the padded area is part of the button.
 */
@Composable
private fun FilaDeEquipo(
    equipo: EquipoEnLaLista,
    alTocar: () -> Unit,
    conSeparador: Boolean,
) {
    // Gives the whole row one spoken name, built from biblioteca_abrir_equipo with the team name
    // inserted.
    val nombreAccesible = stringResource(R.string.biblioteca_abrir_equipo, equipo.nombre)
    // Read during composition so the drawBehind lambda can use it while drawing.
    val separador = MaterialTheme.colores.separador
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = MedidasDeEquipos.altoDeFila)
                .then(
                    if (conSeparador) {
                        // Traza la línea separadora en el borde superior de la fila.
                        Modifier.drawBehind {
                            // The line runs along y = 0 across the full width, so it sits between
                            // this row and the one above. Its thickness is Trazo.fino converted to
                            // pixels for the current density.
                            drawLine(
                                color = separador,
                                start = Offset.Zero,
                                end = Offset(size.width, 0f),
                                strokeWidth = Trazo.fino.toPx(),
                            )
                        }
                    } else {
                        Modifier
                    },
                )
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    contentDescription = nombreAccesible
                }
                .padding(
                    horizontal = MedidasDeEquipos.margen,
                    vertical = MedidasDeEquipos.aireDeSeccion,
                ),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeFila),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The shield size comes from the row measurements. A team without an escudo bitmap falls
        // back to the glyph inside EscudoDeEquipo.
        EscudoDeEquipo(
            dibujo = equipo.escudo,
            ancho = MedidasDeEquipos.anchoDelEscudoDeFila,
            alto = MedidasDeEquipos.altoDelEscudoDeFila,
        )
        // The name takes the space between shield and mark, so the mark and chevron keep their
        // natural width and a long name is cut with an ellipsis.
        Text(
            text = equipo.nombre,
            style =
                MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Medium,
                ),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The mark and chevron come after the weighted name, so they stay pinned to the row's end.
        SiglaDeEquipo(nombreCorto = equipo.nombreCorto)
        FlechaDeEquipos()
    }
}

/** Renderiza la marca corta que acompaña al nombre y al escudo del equipo. */
@Composable
fun SiglaDeEquipo(nombreCorto: String) {
    // Clip comes before background, so the fondo colour follows the extraSmall shape, and padding
    // then sets the space around the letters. The text has no line limit or ellipsis, so a long
    // nombreCorto widens the pill and narrows the name beside it.
    Text(
        text = nombreCorto,
        style =
            MaterialTheme.typography.labelMedium.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.72.sp,
            ),
        color = MaterialTheme.colores.atenuado,
        modifier =
            Modifier
                .clip(MaterialTheme.shapes.extraSmall)
                .background(MaterialTheme.colores.fondo)
                .padding(horizontal = MedidasDeEquipos.aireDeSeccion, vertical = 4.dp),
    )
}

/** Dibuja la flecha atenuada que indica que la fila abre el equipo. */
@Composable
fun FlechaDeEquipos(modificador: Modifier = Modifier) {
    // No description here; in a team row, the row's merged semantics already name the action.
    Icon(
        imageVector = IconoDeChevronDerecha,
        contentDescription = null,
        tint = MaterialTheme.colores.atenuado,
        modifier = modificador.size(MedidasDeEquipos.flecha),
    )
}

// Horizontally scrolling row with one selectable chip per sport; a chip without a sport means "all".
@Composable
fun ChipsDeDeporte(
    chips: List<ChipDeDeporte>,
    elegido: Deporte?,
    alElegir: (Deporte?) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Horizontal scrolling lets chips beyond the screen width be reached by swiping. The scroll
    // position is remembered across recompositions.
    Row(
        modificador
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireEntreChips),
        verticalAlignment = Alignment.Top,
    ) {
        // sel compares the chip's sport with elegido, including null. The chip without a sport is
        // therefore selected exactly when elegido is null, and two chips with the same sport would
        // both show as selected.
        chips.forEach { chip ->
            val sel = chip.deporte == elegido
            // A selected chip inverts its colours: ink fill and ink border with sobreTinta text.
            // Other chips use the elevada fill and linea2 border. A tap reports the chip's sport,
            // or null for the chip without one, and the selected flag is exposed to accessibility.
            Row(
                Modifier
                    .height(MedidasDeEquipos.altoDelChip)
                    .clip(CircleShape)
                    .background(if (sel) MaterialTheme.colores.tinta else MaterialTheme.colores.elevada)
                    .border(
                        Trazo.fino,
                        if (sel) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
                        CircleShape,
                    )
                    .tocable { alElegir(chip.deporte) }
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        selected = sel
                    }
                    .padding(horizontal = MedidasDeEquipos.rellenoDelChip),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
            ) {
                // Only chips with a sport get an icon; the chip without a sport shows text alone.
                chip.deporte?.let { DibujoDeDeporte(it, MedidasDeEquipos.iconoDelChip) }
                // The label is the sport's name, or equipos_filtro_todos when the chip has no
                // sport.
                val texto = chip.deporte?.let { stringResource(nombreDeDeporte(it)) } ?: stringResource(R.string.equipos_filtro_todos)
                Text(
                    texto,
                    color = if (sel) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                )
            }
        }
    }
}

/** Campo de búsqueda de equipos; muestra la pista mientras el valor está vacío. */
@Composable
fun BuscadorDeEquipos(
    valor: String,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The hint string is also the field's accessibility description, so the field keeps a spoken
    // name after the visible hint disappears.
    val pista = stringResource(R.string.equipos_buscar)
    Row(
        modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDelBuscador)
            .clip(CircleShape)
            .background(MaterialTheme.colores.elevada)
            .border(Trazo.fino, MaterialTheme.colores.linea2, CircleShape)
            .padding(horizontal = MedidasDeEquipos.rellenoDelBuscador),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The magnifier is decorative and sits before the weighted field, so the field gets the
        // rest of the pill's width.
        Icon(
            imageVector = IconoDeLupa,
            contentDescription = null,
            modifier = Modifier.size(MedidasDeEquipos.iconoDelBuscador),
            tint = MaterialTheme.colores.atenuado,
        )
        // The hint and the field share this box. The hint is composed first and the field draws
        // over it, and the hint is composed only while valor is empty, so it vanishes with the
        // first character.
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            if (valor.isEmpty()) {
                Text(
                    text = pista,
                    color = MaterialTheme.colores.atenuado,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // decorationBox only calls the inner field, so the surrounding row supplies all
            // background, border and padding. The keyboard capitalises words and shows a search
            // action key.
            BasicTextField(
                value = valor,
                onValueChange = alCambiar,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = pista },
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colores.tinta),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Search,
                ),
                singleLine = true,
                cursorBrush = SolidColor(MaterialTheme.colores.tinta),
                decorationBox = { campo -> campo() },
            )
        }
    }
}

/** Texto mostrado cuando la búsqueda no da resultados. */
@Composable
fun TextoDeListaVacia(modificador: Modifier = Modifier) {
    // A fixed string with no parameters, drawn full width with side and vertical padding.
    val sinResultados = stringResource(R.string.equipos_sin_resultados)
    Text(
        text = sinResultados,
        modifier = modificador
            .fillMaxWidth()
            .padding(horizontal = MedidasDeEquipos.aireDeSeccion, vertical = MedidasDeEquipos.margen),
        color = MaterialTheme.colores.atenuado,
        style = MaterialTheme.typography.bodySmall,
    )
}

// Footer that sits under the team list, with the button that creates a new team.
@Composable
internal fun PieDeLaLista(alCrearEquipo: () -> Unit, modificador: Modifier = Modifier) {
    // The footer paints fondo behind itself. Its bottom padding uses altoDelPie, which reserves
    // that much empty space below the button.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .background(MaterialTheme.colores.fondo)
            .padding(
                start = MedidasDeEquipos.margen,
                top = MedidasDeEquipos.aireDelPie,
                end = MedidasDeEquipos.margen,
                bottom = MedidasDeEquipos.altoDelPie,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // conSuma puts the plus icon before the label.
        BotonPrincipal(
            texto = stringResource(R.string.equipos_nuevo_equipo),
            alTocar = alCrearEquipo,
            conSuma = true,
        )
    }
}

/** El botón principal de esta pantalla: un panel de tinta con el texto en color sobreTinta. */
@Composable
internal fun BotonPrincipal(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    conSuma: Boolean = false,
    anchoCompleto: Boolean = true,
) {
    // anchoCompleto adds fillMaxWidth after the caller's modifier; with false, the button is as
    // wide as its content plus padding. The tap target and semantics come before the padding, so
    // the whole pill is tappable and announced as one button named by texto.
    Row(
        modifier = modificador
            .then(if (anchoCompleto) Modifier.fillMaxWidth() else Modifier)
            .height(MedidasDeEquipos.altoDeLaAccion)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.tinta)
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = texto
            }
            .padding(horizontal = MedidasDeEquipos.rellenoDeLaAccion),
        horizontalArrangement = Arrangement.spacedBy(
            MedidasDeEquipos.aireDeLaTarjetaDeDeporte,
            Alignment.CenterHorizontally,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and text are spaced by aireDeLaTarjetaDeDeporte and centered together as a group
        // through spacedBy's horizontal alignment.
        if (conSuma) {
            Icon(
                imageVector = IconoDeSumaFuerte, contentDescription = null,
                modifier = Modifier.size(MedidasDeEquipos.iconoDelBuscador),
                tint = MaterialTheme.colores.sobreTinta,
            )
        }
        // Long labels stay on one line with an ellipsis, so the fixed-height button never grows.
        Text(
            text = texto,
            color = MaterialTheme.colores.sobreTinta,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold, fontSize = 17.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Secondary button used for equipment actions: it draws a bordered,
// clipped box with a tappable, semantically labelled single-line title text.
@Composable
fun BotonSecundarioDeEquipos(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // remember keyed on alTocar hands back the same wrapper lambda while the caller passes the
    // same alTocar, and builds a new one when it changes.
    val accionAlTocar = remember(alTocar) { { alTocar() } }
    // The semantics block is rebuilt only when texto changes, which keeps the spoken name in step
    // with the visible label.
    val semanticaDelBoton = remember<SemanticsPropertyReceiver.() -> Unit>(texto) {
        {
            role = Role.Button
            contentDescription = texto
        }
    }
    // The height is fixed but the width is not, so unless the caller sizes it, the button is as
    // wide as its text plus padding.
    Box(
        modificador
            .height(MedidasDeEquipos.altoDeLaAccionSecundaria)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.elevada)
            .border(Trazo.fino, MaterialTheme.colores.linea2, MaterialTheme.shapes.small)
            .tocable(onClick = accionAlTocar)
            .semantics(mergeDescendants = true, properties = semanticaDelBoton)
            .padding(horizontal = MedidasDeEquipos.rellenoDeLaAccion),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            texto,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
        )
    }
}

/**
 * Campo de texto de una sola línea con su rótulo encima.
 *
 * [mayusculas] pide `KeyboardCapitalization.Characters` al teclado y pasa lo escrito a
 * mayúsculas; [centrado] acomoda el texto en el centro horizontal.
 * [largoMaximo], cuando se indica, recorta lo escrito al cambiar.
 */
@Composable
fun CampoDeTexto(
    rotulo: Int,
    valor: String,
    alCambiar: (String) -> Unit,
    pista: String = "",
    centrado: Boolean = false,
    mayusculas: Boolean = false,
    largoMaximo: Int? = null,
    modificador: Modifier = Modifier,
) {
    // The label is resolved once and used both as the visible caption and in the field's spoken
    // description.
    val rotuloTexto = stringResource(rotulo)
    Column(
        modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDelRotulo),
    ) {
        Text(
            rotuloTexto,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.tinta2,
        )
        // contentAlignment places the hint and field within the box. The field's textAlign then
        // aligns the characters within its full width.
        Box(
            Modifier
                .fillMaxWidth()
                .height(MedidasDeEquipos.altoDelCampo)
                .clip(MaterialTheme.shapes.small)
                .background(MaterialTheme.colores.elevada)
                .border(Trazo.fino, MaterialTheme.colores.linea2, MaterialTheme.shapes.small)
                .padding(horizontal = MedidasDeEquipos.rellenoDelCampo),
            contentAlignment = if (centrado) Alignment.Center else Alignment.CenterStart,
        ) {
            val estiloDelCuerpo = MaterialTheme.typography.titleMedium
            // The hint is composed only when valor is empty and a hint was passed. softWrap =
            // false keeps it on one line, cut with an ellipsis.
            if (valor.isEmpty() && pista.isNotEmpty()) {
                Text(pista, style = estiloDelCuerpo, color = MaterialTheme.colores.atenuado2,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            }
            // Input is cut to largoMaximo first and then uppercased. With largoMaximo 3 and
            // mayusculas set, typing "abcd" sends "ABC"; with neither set, the text passes through
            // unchanged. The field shows only what the caller passes back as valor.
            BasicTextField(
                value = valor,
                onValueChange = { escrito ->
                    var texto = if (largoMaximo != null) escrito.take(largoMaximo) else escrito
                    if (mayusculas) texto = texto.uppercase()
                    alCambiar(texto)
                },
                modifier = Modifier.fillMaxWidth().semantics {
                    // The description follows the value: an empty field reads just the label,
                    // otherwise it reads "label: value". For example, label "Name" with valor
                    // "Lions" reads "Name: Lions".
                    contentDescription =
                        if (valor.isEmpty()) rotuloTexto else "$rotuloTexto: $valor"
                },
                textStyle = estiloDelCuerpo.copy(
                    color = MaterialTheme.colores.tinta,
                    fontWeight = if (mayusculas) FontWeight.SemiBold else FontWeight.Normal,
                    letterSpacing = if (mayusculas) 1.sp else 0.sp,
                    textAlign = if (centrado) TextAlign.Center else TextAlign.Start,
                ),
                keyboardOptions = KeyboardOptions(
                    capitalization = if (mayusculas) KeyboardCapitalization.Characters
                    else KeyboardCapitalization.Words,
                    imeAction = ImeAction.Done,
                ),
                singleLine = true,
                cursorBrush = SolidColor(MaterialTheme.colores.tinta),
                decorationBox = { campo -> campo() },
            )
        }
    }
}

/** Lays out the sport cards two per row and reports the one the user picks. */
@Composable
fun TarjetasDeDeporte(
    elegido: Deporte,
    alElegir: (Deporte) -> Unit,
    modificador: Modifier = Modifier,
) {
    // chunked(2) splits the sports into rows of at most two. Deporte has exactly FUTBOL and
    // BEISBOL, as DibujoDeDeporte's exhaustive when shows, so this yields a single full row.
    val filas = Deporte.entries.chunked(2)
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
        horizontalAlignment = Alignment.Start,
    ) {
        filas.forEach { fila ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeSeccion),
                verticalAlignment = Alignment.Top,
            ) {
                // Every card has weight 1f, so cards in a row share its width equally. Each card
                // is marked chosen when its sport equals elegido.
                fila.forEach { item ->
                    TarjetaDeDeporte(
                        deporte = item,
                        elegido = item == elegido,
                        alTocar = { alElegir(item) },
                        modificador = Modifier.weight(1f),
                    )
                }

                // An odd last row gets an empty slot so its card keeps half the width.
                if (fila.size == 1) Box(modifier = Modifier.weight(1f))
            }
        }
    }
}

/** Una tarjeta de deporte que se elige como un botón de opción. */
@Composable
private fun TarjetaDeDeporte(
    deporte: Deporte,
    elegido: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The name is resolved once for both the visible text and the spoken description.
    val nombre = stringResource(nombreDeDeporte(deporte))
    // Clip before background and border keeps both inside the small shape. Tap and semantics come
    // before padding, so the whole card is the radio target.
    Column(
        modificador
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colores.elevada)
            // El que está en uso se marca con un trazo más grueso y en tinta.
            .border(
                width = if (elegido) Trazo.grueso else Trazo.fino,
                color = if (elegido) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
                shape = MaterialTheme.shapes.small,
            )
            .tocable(onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                role = Role.RadioButton
                selected = elegido
                contentDescription = nombre
            }
            .padding(
                horizontal = MedidasDeEquipos.aireDeSeccion,
                vertical = MedidasDeEquipos.rellenoDeLaTarjetaDeDeporte,
            ),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLaTarjetaDeDeporte),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon sits above the name, both centered. The name is cut on one line so cards keep
        // equal height.
        DibujoDeDeporte(deporte, MedidasDeEquipos.iconoDeLaTarjetaDeDeporte)
        Text(
            nombre,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}

/**
 * Las muestras oficiales y, si el color elegido no está en la paleta, su propia
 * casilla, seguidas del botón para abrir otro color.
 */
@Composable
fun MuestrasDeColor(
    color: Int,
    alElegir: (Int) -> Unit,
    alAbrirOtroColor: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // This label is passed to every swatch to build its spoken text.
    val etiquetaDelControl = stringResource(R.string.field_color)
    // A colour counts as official when ColoresDeEquipo.muestraDe returns a sample for it.
    // Otherwise an extra swatch for the team's own colour is added.
    val esOficial = ColoresDeEquipo.muestraDe(color) != null
    // FlowRow wraps swatches onto new lines when they exceed the width, with the same spacing
    // across and down.
    FlowRow(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLasMuestras),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLasMuestras),
    ) {
        // A palette swatch is chosen when its argb equals color exactly. The comparison is on the
        // full ARGB int, so a colour that differs only in alpha does not match.
        ColoresDeEquipo.muestras.forEach { muestra ->
            MuestraDeLaPaleta(
                color = muestra.argb,
                nombre = stringResource(muestra.nombre),
                elegida = muestra.argb == color,
                nombreDelControl = etiquetaDelControl,
                alTocar = { alElegir(muestra.argb) },
            )
        }
        // Un color propio ya guardado muestra su casilla resaltada, para que se vea.
        if (!esOficial) {
            // The custom swatch is always drawn as chosen, and tapping it opens the colour picker
            // instead of reselecting it.
            MuestraDeLaPaleta(
                color = color,
                nombre = stringResource(R.string.equipos_color_propio),
                elegida = true,
                nombreDelControl = etiquetaDelControl,
                alTocar = alAbrirOtroColor,
            )
        }
        // The button for another colour always comes last, after the optional custom swatch.
        BotonDeOtroColor(alAbrirOtroColor)
    }
}

/** Una muestra redonda de color; la elegida lleva un aro doble. */
@Composable
private fun MuestraDeLaPaleta(
    color: Int,
    nombre: String,
    elegida: Boolean,
    nombreDelControl: String,
    alTocar: () -> Unit,
) {
    // Both colours are read in composition so the drawBehind lambda can use them.
    val tinta = MaterialTheme.colores.tinta
    val fondoDeLaTarjeta = MaterialTheme.colores.tarjeta
    // Builds the spoken text. Suppose the control label is "Color" and the swatch is "Red". If
    // chosen, it reads color_elegido with "Red"; otherwise it reads color_opcion with "Color" and
    // "Red". A swatch whose name equals the label is read as that name alone.
    val queDiceElLector =
        when {
            nombre == nombreDelControl -> nombre
            elegida -> stringResource(R.string.color_elegido, nombre)
            else -> stringResource(R.string.color_opcion, nombreDelControl, nombre)
        }
    Box(
        modifier =
            Modifier
                .size(MedidasDeEquipos.anchoDeLaMuestra)
                .drawBehind {
                    // drawBehind comes before clip, so the rings draw outside the clipped circle.
                    // With a 16 px radius and a 2 px ring width, the card-coloured ring centered
                    // at 18 px covers 17–19 px, and the ink ring centered at 20 px covers 19–21
                    // px.
                    if (elegida) {
                        val radio = size.minDimension / 2f
                        drawCircle(
                            color = fondoDeLaTarjeta,
                            radius = radio + MedidasDeEquipos.aroDeLaMuestra.toPx(),
                            style = Stroke(width = MedidasDeEquipos.aroDeLaMuestra.toPx()),
                        )
                        drawCircle(
                            color = tinta,
                            radius = radio + MedidasDeEquipos.aroDeLaMuestra.toPx() * 2f,
                            style = Stroke(width = MedidasDeEquipos.aroDeLaMuestra.toPx()),
                        )
                    }
                }
                .clip(CircleShape)
                .background(Color(color))
                .border(Trazo.fino, MaterialTheme.colores.linea, CircleShape)
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    role = Role.RadioButton
                    contentDescription = queDiceElLector
                    selected = elegida
                },
    )
}

/** El botón de la paleta para elegir otro color. */
@Composable
private fun BotonDeOtroColor(alTocar: () -> Unit) {
    // A plus button the same size as a swatch, announced as a button with
    // equipos_elegir_otro_color.
    val queDiceElLector = stringResource(R.string.equipos_elegir_otro_color)
    Box(
        modifier =
            Modifier
                .size(MedidasDeEquipos.anchoDeLaMuestra)
                .clip(CircleShape)
                .background(MaterialTheme.colores.elevada)
                .border(Trazo.fino, MaterialTheme.colores.linea2, CircleShape)
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    contentDescription = queDiceElLector
                },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = IconoDeSumaFuerte,
            contentDescription = null,
            modifier = Modifier.size(MedidasDeEquipos.iconoDelBuscador),
            tint = MaterialTheme.colores.tinta,
        )
    }
}

/**
 * A full-width, text-only delete action in rojo with no fill or border. The clip sets the shape of
 * the tap area, and the label is reused as the spoken name.
 */
@Composable
fun BotonDeBorrarDeEquipo(
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val etiqueta = stringResource(R.string.action_delete_team)
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeLaAccionSecundaria)
            .clip(MaterialTheme.shapes.small)
            .tocable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = etiqueta
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.rojo,
            maxLines = 1,
        )
    }
}

// Confirmation dialog for deleting a team, drawn over a scrim that swallows touches.
@Composable
fun DialogoDeBorradoDeEquipo(
    nombreEquipo: String,
    alConfirmar: () -> Unit,
    alCancelar: () -> Unit,
    modificador: Modifier = Modifier
) {
    // The scrim fills its space at 45% alpha. pointerInput consumes the first down of each gesture
    // that reaches the scrim, so those touches do not pass to content below. A tap on the scrim
    // calls neither callback, so cancelling happens only through the button.
    Box(
        modifier = modificador
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.45f))
            .pointerInput(Unit) { awaitEachGesture { awaitFirstDown().consume() } },
        contentAlignment = Alignment.Center
    ) {
        // The card is capped at anchoMaximoDelDialogo. The outer padding keeps a margin from the
        // screen edges before the clip, and the inner padding after the background sets the
        // content inset.
        Column(
            modifier = Modifier
                .widthIn(max = MedidasDeEquipos.anchoMaximoDelDialogo)
                .padding(horizontal = MedidasDeEquipos.margen)
                .clip(MaterialTheme.shapes.extraLarge)
                .background(MaterialTheme.colores.tarjeta)
                .padding(
                    start = MedidasDeEquipos.rellenoDelDialogo,
                    top = MedidasDeEquipos.aireEntreSecciones,
                    end = MedidasDeEquipos.rellenoDelDialogo,
                    bottom = MedidasDeEquipos.aireDeLaTarjetaDeDeporte
                ),
            verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeLasAccionesDelDialogo),
            horizontalAlignment = Alignment.Start
        ) {
            // The title uses a fixed 20 sp medium weight instead of the theme's headline size.
            Text(
                text = stringResource(R.string.equipos_borrar_titulo),
                color = MaterialTheme.colores.tinta,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium
                )
            )
            // The team name is formatted into equipos_borrar_texto. The extra bottom padding adds
            // to the column spacing, opening more room before the buttons.
            Text(
                text = stringResource(R.string.equipos_borrar_texto, nombreEquipo),
                modifier = Modifier.padding(bottom = MedidasDeEquipos.aireDeLaTarjetaDeDeporte),
                color = MaterialTheme.colores.atenuado,
                style = MaterialTheme.typography.bodySmall
            )
            // The buttons are packed at the end, cancel first and then delete. Cancel is
            // transparent with ink text, and delete is red with sobreTinta text.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    MedidasDeEquipos.aireDeLasAccionesDelDialogo,
                    Alignment.End
                ),
                verticalAlignment = Alignment.Top
            ) {
                BotonDelDialogo(
                    etiqueta = stringResource(R.string.biblioteca_cancelar),
                    fondo = Color.Transparent,
                    contenido = MaterialTheme.colores.tinta,
                    alTocar = alCancelar
                )
                BotonDelDialogo(
                    etiqueta = stringResource(R.string.equipos_borrar),
                    fondo = MaterialTheme.colores.rojo,
                    contenido = MaterialTheme.colores.sobreTinta,
                    alTocar = alConfirmar
                )
            }
        }
    }
}

/** Acción textual del diálogo de borrado: fondo propio y etiqueta centrada en una sola línea. */
@Composable
private fun BotonDelDialogo(
    etiqueta: String,
    fondo: Color,
    contenido: Color,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The shape is read once and used for the clip.
    val forma = MaterialTheme.shapes.small
    // The height is fixed and the width comes from the label plus padding. The tap target and
    // semantics come before padding, so the whole pill is one button.
    Box(
        modifier =
            modificador
                .height(MedidasDeEquipos.altoDelBotonDelDialogo)
                .clip(forma)
                .background(fondo)
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    contentDescription = etiqueta
                }
                .padding(horizontal = MedidasDeEquipos.rellenoDeLaAccionDelDialogo),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            etiqueta,
            color = contenido,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
        )
    }
}
