/*
 * Stateless Compose pieces for the Scenes tab: a top bar with a title, an orientation selector and
 * an action button, a card for each saved scene, an on/off switch for a scene, and a card that
 * starts a new scene. Every piece takes its data and callbacks as parameters and reports taps only
 * through those lambdas. The switch's remembered interaction source is the only local state. The
 * orientation picked in the bar goes out through `alElegirOrientacion`. The caller passes it back
 * into the cards, where it sets the preview's aspect ratio and the new-scene card's minimum
 * height.
 */
package com.briretix.tallycast.ui.escenas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.EscenaDeFabrica
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.ui.CampoDeMuestra
import com.briretix.tallycast.ui.DatosDeLaEscena
import com.briretix.tallycast.ui.EscenaDibujada
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.componentes.IconoDeSumaFuerte
import com.briretix.tallycast.ui.componentes.IconoDeVerConOtrosEquipos
import com.briretix.tallycast.ui.theme.Elevacion
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.respuestaAlToque
import com.briretix.tallycast.ui.theme.tocable

// ----------------------------------------------------------------------------
// Piezas de la pestana Escenas.
//
// Solo componentes PUROS: no leen ni el estado, ni el VM, ni el proveedor
// de vista.
// ----------------------------------------------------------------------------

/** Opacidad de la vista previa de una escena que no esta activa. */
private const val OpacidadDeLaEscenaApagada = 0.4f

/**
 * La barra de la pestana Escenas: el titulo a la izquierda y, a la derecha,
 * el selector de formato y el boton "Ver con otros equipos".
 */
@Composable
fun BarraDeEscenas(
    orientacion: Orientacion,
    alElegirOrientacion: (Orientacion) -> Unit,
    alVerConOtrosEquipos: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The title takes whatever width is left after the selector and the button are measured,
    // because of its weight of 1f. A long title is cut with an ellipsis on one line, so it never
    // pushes the other two controls off the bar.
    Row(
        modificador
            .fillMaxWidth()
            .height(MedidasDeEscenas.altoDeLaBarra)
            .padding(start = Espacio.xs, end = Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stringResource(R.string.nav_scenes),
            Modifier
                .weight(1f)
                .padding(start = Espacio.md),
            color = MaterialTheme.colores.tinta,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The selector does not store the choice. The highlighted option changes only when the
        // caller receives the callback and recomposes with the new `orientacion`.
        SelectorDeOrientacion(
            orientacion = orientacion,
            alElegir = alElegirOrientacion,
        )
        // The icon has no description because the button's merged semantics already give the whole
        // box the accessible name `nombre`.
        BotonDeLaBarra(
            nombre = stringResource(R.string.escenas_ver_con_otros_equipos),
            alTocar = alVerConOtrosEquipos,
        ) { Icon(IconoDeVerConOtrosEquipos, null, Modifier.size(MedidasDeEscenas.ladoDelIconoDeLaBarra), MaterialTheme.colores.tinta) }
    }
}

/** Un actuador de la barra: una caja de toque cuadrada con el dibujo centrado. */
@Composable
private fun BotonDeLaBarra(
    nombre: String,
    alTocar: () -> Unit,
    dibujo: @Composable () -> Unit,
) {
    // The clip comes before `tocable`, so the touch area and its feedback follow the small shape.
    // Merging descendants makes a screen reader announce a single button labelled `nombre`, not
    // the drawing inside it.
    Box(
        Modifier
            .size(MedidasDeEscenas.altoDeLaAccion)
            .clip(MaterialTheme.shapes.small)
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
            },
        contentAlignment = Alignment.Center,
    ) {
        dibujo()
    }
}

/**
 * El conmutador horizontal/vertical de la barra: un segmento con fondo
 * `linea`; la opcion elegida es una pastilla `elevada` con una sombra minima.
 * Cada opcion muestra el marco de su formato.
 */
@Composable
fun SelectorDeOrientacion(
    orientacion: Orientacion,
    alElegir: (Orientacion) -> Unit,
) {
    // The padding comes after the `linea` background, so a strip of the track stays visible around
    // the options. Every option fills the segment's inner height.
    Row(
        Modifier
            .height(MedidasDeEscenas.altoDelSegmento)
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colores.linea)
            .padding(MedidasDeEscenas.rellenoDelSegmento),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Las opciones van en orden inverso al de la enumeracion.
        for (opcion in Orientacion.entries.reversed()) {
            // Exactly one entry matches, because `orientacion` holds a single value. Only that
            // entry gets the shadow, the raised fill and the dark ink.
            val seleccionada = opcion == orientacion
            // The label depends only on `esHorizontal`. Any entry that is not horizontal gets the
            // vertical label.
            val nombre = stringResource(
                if (opcion.esHorizontal) R.string.asistente_formato_horizontal
                else R.string.asistente_formato_vertical,
            )
            // When an option is not selected, `then(Modifier)` leaves the chain unchanged. That
            // option stays transparent and shows the `linea` track behind it. The shadow is
            // applied before the `elevada` fill, so the minimal shadow sits under the filled pill.
            Box(
                Modifier
                    .width(MedidasDeEscenas.anchoDelSegmento)
                    .fillMaxHeight()
                    .clip(MaterialTheme.shapes.small)
                    .then(
                        if (seleccionada) {
                            Modifier.shadow(
                                Elevacion.minima,
                                MaterialTheme.shapes.small,
                            )
                        } else {
                            Modifier
                        },
                    )
                    .then(
                        if (seleccionada) {
                            Modifier.background(MaterialTheme.colores.elevada)
                        } else {
                            Modifier
                        },
                    )
                    .tocable { alElegir(opcion) }
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        // `selected` lets accessibility services announce which option is current,
                        // alongside the button role and the format name.
                        selected = seleccionada
                        contentDescription = nombre
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The current option is drawn in `tinta`. The other option is drawn in `atenuado`.
                val cara =
                    if (seleccionada) MaterialTheme.colores.tinta
                    else MaterialTheme.colores.atenuado
                DibujoDeOrientacion(opcion.esHorizontal, cara)
            }
        }
    }
}

/**
 * El marco de un formato: un rectangulo redondeado de trazo fino, mas ancho
 * que alto en horizontal y al reves en vertical, centrado en su lienzo.
 */
@Composable
private fun DibujoDeOrientacion(horizontal: Boolean, color: Color) {
    // The canvas is 20×18 dp for horizontal and 18×20 dp for vertical, so the two icons have the
    // same footprint turned sideways.
    Canvas(
        Modifier.size(
            width = if (horizontal) 20.dp else 18.dp,
            height = if (horizontal) 18.dp else 20.dp,
        ),
    ) {
        val trazo = 2.dp.toPx()
        // Worked example: horizontal on a 20×18 dp canvas gives `ancho` = 17 dp, `alto` = 9.9 dp,
        // `ox` = 1.5 dp and `oy` = 4.05 dp. Vertical on an 18×20 dp canvas gives 9.9 by 17 dp,
        // offset 4.05 by 1.5 dp.
        val ancho = size.width * (if (horizontal) 0.85f else 0.55f)
        val alto = size.height * (if (horizontal) 0.55f else 0.85f)
        val ox = (size.width - ancho) / 2f
        val oy = (size.height - alto) / 2f
        // The stroke is centred on the rectangle's edge, so 1 dp of it falls outside the
        // rectangle. The 1.5 dp margin keeps it inside the canvas. The corner radius equals the
        // stroke width.
        drawRoundRect(
            color = color,
            topLeft = Offset(ox, oy),
            size = Size(ancho, alto),
            cornerRadius = CornerRadius(trazo),
            style = Stroke(width = trazo),
        )
    }
}

/**
 * La tarjeta de una escena guardada: la vista previa arriba y, debajo, el
 * nombre con su interruptor. La escena EN_VIVO no lleva interruptor.
 */
@Composable
fun TarjetaDeEscena(
    escena: Escena,
    orientacion: Orientacion,
    datos: DatosDeLaEscena,
    medios: MediosDelCarrusel,
    alAbrir: () -> Unit,
    alActivar: (Boolean) -> Unit,
    modificador: Modifier = Modifier,
) {
    val forma = MaterialTheme.shapes.medium
    // The accessible name fills the scene's name into the "open" string. It applies to the
    // preview, which is the main tap target.
    val nombreAccesible = stringResource(R.string.escenas_abrir, escena.nombre)
    val relleno = MedidasDeEscenas.rellenoDeLaTarjeta
    // The bottom padding is only 2 dp, while the other sides use `relleno`. The name row's minimum
    // height supplies the space below the name instead.
    Column(
        modificador
            .clip(forma)
            .background(MaterialTheme.colores.tarjeta)
            .border(
                width = Trazo.fino,
                color = MaterialTheme.colores.linea,
                shape = forma,
            )
            .padding(start = relleno, top = relleno, end = relleno, bottom = 2.dp),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireDeLaTarjeta),
        horizontalAlignment = Alignment.Start,
    ) {
        // La vista previa toma la relacion de aspecto del formato elegido.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(
                    if (orientacion.esHorizontal) 1.7777778f else 0.5625f,
                )
                .clip(MaterialTheme.shapes.small)
                .tocable { alAbrir() }
                .semantics(mergeDescendants = true) {
                    // Tapping the preview calls `alAbrir`. The same callback is wired to the name
                    // below.
                    role = Role.Button
                    contentDescription = nombreAccesible
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Una escena inactiva se muestra atenuada.
            Box(
                Modifier
                    .fillMaxSize()
                    .alpha(
                        if (escena.activa) 1f
                        else OpacidadDeLaEscenaApagada,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // A Box stacks its children in order. The camera sample, when present, is drawn
                // under `EscenaDibujada`, not over it.
                if (escena.conCamara) {
                    CampoDeMuestra(Modifier.fillMaxSize())
                }
                EscenaDibujada(
                    escena,
                    orientacion,
                    datos,
                    medios,
                    Modifier.fillMaxSize(),
                )
            }
        }
        // The minimum height keeps the name row the same height whether or not the switch is
        // present.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = MedidasDeEscenas.altoDeLaFilaDelNombre),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the name all the width the switch does not use. The padding sits
            // inside the tap area.
            Text(
                escena.nombre,
                // El nombre tambien abre la escena.
                Modifier
                    .weight(1f)
                    .tocable { alAbrir() }
                    .padding(horizontal = 2.dp),
                color = MaterialTheme.colores.tinta,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The EN_VIVO scene gets no switch, so this card never calls `alActivar` for it.
            if (escena.deFabrica != EscenaDeFabrica.EN_VIVO) {
                InterruptorDeEscena(
                    activa = escena.activa,
                    nombre = stringResource(
                        R.string.escenas_mostrar,
                        escena.nombre,
                    ),
                    alCambiar = alActivar,
                )
            }
        }
    }
}

/**
 * El interruptor de una escena: riel redondeado con una perilla que se mueve
 * al extremo derecho cuando esta activa.
 */
@Composable
fun InterruptorDeEscena(
    activa: Boolean,
    nombre: String,
    alCambiar: (Boolean) -> Unit,
) {
    // The source is remembered so it survives recomposition. The same instance goes to
    // `respuestaAlToque` and to `toggleable`, so both react to the same press events.
    val fuente = remember { MutableInteractionSource() }
    // Neither the knob position nor the rail colour is stored here. Both come from `activa`.
    // `toggleable` passes the inverted value to `alCambiar`, and the switch flips only after the
    // caller supplies the new `activa`.
    Box(
        Modifier
            .respuestaAlToque(fuente)
            .size(
                width = MedidasDeEscenas.anchoDelInterruptor,
                height = MedidasDeEscenas.altoDelInterruptor,
            )
            .clip(FormaRedonda)
            .background(
                if (activa) MaterialTheme.colores.tinta
                else MaterialTheme.colores.riel,
            )
            .toggleable(
                value = activa,
                interactionSource = fuente,
                indication = LocalIndication.current,
                role = Role.Switch,
                onValueChange = alCambiar,
            )
            .semantics(mergeDescendants = true) { contentDescription = nombre }
            .padding(MedidasDeEscenas.aireDelInterruptor),
        contentAlignment = if (activa) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // The knob is a fixed-size circle in `sobreTinta`, drawn over the rail colour that
        // `activa` selects.
        Box(
            Modifier
                .size(MedidasDeEscenas.perillaDelInterruptor)
                .clip(FormaRedonda)
                .background(MaterialTheme.colores.sobreTinta),
        )
    }
}

/**
 * La tarjeta "nueva escena": un borde fino con un `+` y el rotulo centrados.
 */
@Composable
fun TarjetaDeNuevaEscena(
    orientacion: Orientacion,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The same string is used for the visible label and for the accessible name of the whole card.
    val nombre = stringResource(R.string.escenas_nueva)
    val forma = MaterialTheme.shapes.medium
    // This card has no background, only a `linea2` border. The clip comes before `tocable`, so the
    // tap feedback follows the rounded shape. The minimum height changes with the format, and the
    // icon and label stay centred in whatever height the caller gives.
    Column(
        modificador
            // La altura minima depende del formato.
            .heightIn(
                min =
                    if (orientacion.esHorizontal) MedidasDeEscenas.altoDeLaNuevaHorizontal
                    else MedidasDeEscenas.altoDeLaNuevaVertical,
            )
            .clip(forma)
            .border(
                width = Trazo.fino,
                color = MaterialTheme.colores.linea2,
                shape = forma,
            )
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The description is null because the card's merged semantics already announce `nombre`.
        Icon(
            imageVector = IconoDeSumaFuerte,
            contentDescription = null,
            modifier = Modifier.size(MedidasDeEscenas.ladoDelIconoDeLaNueva),
            tint = MaterialTheme.colores.tinta,
        )
        // The label is limited to one line, with no overflow setting. A long translation is
        // clipped at the card's edge.
        Text(
            nombre,
            Modifier.padding(top = Espacio.sm),
            color = MaterialTheme.colores.tinta2,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
            maxLines = 1,
        )
    }
}
