/*
 * Builds the home screen. A fixed header holds the brand and a settings gear, and below it a
 * scrolling column shows, in order, an optional new-version banner, an optional card for the match
 * still in progress, and then either the broadcast button or a first-use card that leads to
 * creating a team. The screen holds only one piece of state of its own, whether the theme sheet is
 * open. Everything else comes in through `EstadoInicio`, `EstadoDeActualizacion` and `Tema`, and
 * each tap is passed straight to the caller's lambdas. The private composables below are pure
 * layout that the top-level screen puts together.
 */
package com.briretix.tallycast.ui.inicio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.componentes.IconoDeDescarga
import com.briretix.tallycast.ui.componentes.IconoDeEquipos
import com.briretix.tallycast.ui.componentes.IconoDeInicio
import com.briretix.tallycast.ui.preparacion.HojaDeOpciones
import com.briretix.tallycast.ui.preparacion.OpcionDeLaHoja
import com.briretix.tallycast.ui.theme.Cromo
import com.briretix.tallycast.ui.theme.Elevacion
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.GlifoDelEscudo
import com.briretix.tallycast.ui.theme.GlifoDeEscudo
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.LsSize
import com.briretix.tallycast.ui.theme.Tema
import com.briretix.tallycast.ui.theme.Tipo
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.respuestaAlToque
import com.briretix.tallycast.ui.theme.Acento

const val EQUIPOS_PARA_UN_PARTIDO = 2
/**
 * Both branches of EscudoDelEquipo apply these tags, so a test finds a team's crest the same way
 * whether it is an image or the fallback ring.
 */
const val ETIQUETA_ESCUDO_LOCAL = "escudo.local"
const val ETIQUETA_ESCUDO_VISITANTE = "escudo.visitante"

/**
 * The order of this list is the order in which the options appear in the theme sheet.
 */
private val TEMAS = listOf(Tema.CLARO, Tema.OSCURO, Tema.AUTO)

// Tuerca de ajustes: un círculo central y ocho rayos, en trazo redondeado.
internal val IconoDeAjustes: ImageVector = ImageVector.Builder(
    name = "Ajustes",
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).apply {
    // Each string becomes its own stroked path with the same round caps and joins. In the first,
    // two arcs of radius 3 go from (15,12) to (9,12) and back, closing a circle centred at
    // (12,12). The second is eight separate move-and-line segments. When Icon draws the vector it
    // applies its tint, so the black here only marks which pixels get painted.
    listOf(
        "M15 12a3 3 0 1 1-6 0a3 3 0 1 1 6 0",
        "M12 2v3M12 19v3M4.2 4.2l2.1 2.1M17.7 17.7l2.1 2.1M2 12h3M19 12h3M4.2 19.8l2.1-2.1M17.7 6.3l2.1-2.1",
    ).forEach { trazo ->
        addPath(
            pathData = addPathNodes(trazo),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
}.build()

/**
 * The caller owns the theme and every action, and this composable only decides which blocks to
 * show and routes taps to the callbacks. ajustesAbiertos uses rememberSaveable with no keys, so
 * hojaDelTemaAbierta only sets the first value. The flag survives a configuration change, and a
 * later change to that parameter does not reopen or close the sheet.
 */
@Composable
internal fun PantallaInicio(
    estado: EstadoInicio,
    actualizacion: EstadoDeActualizacion?,
    tema: Tema,
    alElegirTema: (Tema) -> Unit,
    alTocarTransmitir: () -> Unit,
    alTocarReanudar: () -> Unit,
    alTocarActualizar: () -> Unit,
    alTocarCrearEquipo: () -> Unit,
    hojaDelTemaAbierta: Boolean = false,
) {
    // hojaDelTemaAbierta permite arrancar con la hoja del tema ya abierta.
    var ajustesAbiertos by rememberSaveable { mutableStateOf(hojaDelTemaAbierta) }

    // The Surface sets onBackground as the content color, so any Text or Icon below that has no
    // explicit color takes that color.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground,
    ) {
        // Inside the Box the column is placed first and the sheet last, so when the sheet is shown
        // it draws on top of the whole screen.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The header sits outside the weighted scrolling column, so it keeps its height
                // and the scrolling column gets the rest. Its callback only raises the flag.
                Cabecera(alAbrirAjustes = { ajustesAbiertos = true })

                // Solo esta columna se desplaza; la cabecera queda fija arriba.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = Espacio.lg,
                            top = Espacio.sm,
                            end = Espacio.lg,
                            bottom = Espacio.xxl,
                        ),
                    verticalArrangement = Arrangement.spacedBy(MedidasDelInicio.entreBloques),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The `== true` comparison treats a null actualizacion the same as one that is
                    // not available, and in both cases no banner is shown.
                    if (actualizacion?.disponible == true) {
                        AvisoDeVersionNueva(actualizacion, alTocarActualizar)
                    }
                    // The in-progress card is independent of the branch below. A resumed match can
                    // be shown together with either the broadcast button or the first-use card.
                    estado.volverAlPartido?.let { partido ->
                        TarjetaDelPartidoEnCurso(partido, alTocarReanudar)
                    }
                    // Sin con qué armar un partido, la tarjeta del primer uso reemplaza al
                    // botón de transmitir.
                    if (!estado.hayConQueArmarUnPartido) {
                        // faltaUnEquipo only selects which explanatory text the card shows. The
                        // action is the same in both cases.
                        TarjetaDelPrimerUso(estado.faltaUnEquipo, alTocarCrearEquipo)
                    } else {
                        BotonDeTransmitir(alTocarTransmitir)
                    }
                }
            }

            // When a theme is picked, alElegirTema runs before the flag is cleared, so the caller
            // gets the choice before the sheet leaves the composition. Dismissing the sheet only
            // clears the flag and sends no choice.
            if (ajustesAbiertos) {
                HojaDelTema(
                    tema = tema,
                    alElegir = { elegido ->
                        alElegirTema(elegido)
                        ajustesAbiertos = false
                    },
                    alCerrar = { ajustesAbiertos = false },
                )
            }
        }
    }
}

/**
 * Hoja con los temas disponibles para elegir.
 */
@Composable
private fun HojaDelTema(tema: Tema, alElegir: (Tema) -> Unit, alCerrar: () -> Unit) {
    // Each Tema in TEMAS is paired with its localized label. elegida passes in the current theme
    // so the sheet can mark it among the options.
    HojaDeOpciones(
        titulo = stringResource(R.string.tema_titulo),
        opciones = TEMAS.map { OpcionDeLaHoja(it, stringResource(etiquetaDelTema(it))) },
        elegida = tema,
        alElegir = alElegir,
        alCerrar = alCerrar,
    )
}

/**
 * La barra de entrada: la marca a la izquierda y la tuerca de ajustes a la derecha.
 */
@Composable
private fun Cabecera(alAbrirAjustes: () -> Unit) {
    // The weighted Spacer takes all the free width between the brand and the gear, which pushes
    // the gear to the far end of the bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(MedidasDelInicio.altoDeLaBarra)
            .padding(horizontal = Espacio.lg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Marca()
        Spacer(Modifier.weight(1f))
        // The same remembered source goes to both respuestaAlToque and IconButton, so both work
        // from one stream of press interactions.
        val fuente = remember { MutableInteractionSource() }
        IconButton(
            onClick = alAbrirAjustes,
            modifier = Modifier
                .size(MedidasDelInicio.ajustes)
                .respuestaAlToque(fuente),
            interactionSource = fuente,
        ) {
            // The gear has no visible text, so this contentDescription is the only label that
            // accessibility services get for the button.
            Icon(
                imageVector = IconoDeAjustes,
                contentDescription = stringResource(R.string.accion_ajustes),
                modifier = Modifier.size(Icono.chico),
            )
        }
    }
}

/**
 * El nombre de la app junto a su logo dibujado.
 */
@Composable
private fun Marca() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
    ) {
        // The ink color is read during composition, before the Canvas, because the drawing lambda
        // runs in a DrawScope and not in composition.
        val tinta = MaterialTheme.colores.tinta
        Canvas(modifier = Modifier.size(Icono.marca)) {
            // Aro en tinta con un punto rojo al centro.
            val trazo = 3.dp.toPx()
            // A stroke is centred on its path, so half its width is taken off the radius to keep
            // the ring inside the canvas. For example, on a 24 dp canvas with a 3 dp stroke, the
            // radius is 12 − 1.5 = 10.5 dp and the outer edge lands exactly at 12 dp.
            drawCircle(
                color = tinta,
                radius = (size.minDimension / 2f) - (trazo / 2f),
                style = Stroke(width = trazo),
            )
            // The red dot has a fixed 4 dp radius that does not scale with the canvas. Its center
            // is set explicitly to the middle of the canvas.
            drawCircle(
                color = Acento.marca,
                radius = 4.dp.toPx(),
                center = Offset(size.width / 2f, size.height / 2f),
            )
        }

        Text(
            text = stringResource(R.string.inicio_marca),
            style = Tipo.marca,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Because this when is an expression with no else, it must cover every Tema value. Adding a theme
 * without a label here stops the build.
 */
private fun etiquetaDelTema(tema: Tema): Int = when (tema) {
    Tema.CLARO -> R.string.tema_claro
    Tema.OSCURO -> R.string.tema_oscuro
    Tema.AUTO -> R.string.tema_automatico
}

/**
 * Cinta que avisa que hay una versión nueva, con el botón para actualizar.
 */
@Composable
private fun AvisoDeVersionNueva(estado: EstadoDeActualizacion, alTocar: () -> Unit) {
    // The text takes all the width left over, so the update button keeps its natural width and
    // stays at the far end of the banner.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
                borde = MaterialTheme.colorScheme.outlineVariant,
            )
            .padding(start = Espacio.lg, top = Espacio.md, end = Espacio.md, bottom = Espacio.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
    ) {
        // The icon is decorative because the text next to it says the same thing, so it has no
        // content description.
        Icon(
            imageVector = IconoDeDescarga,
            contentDescription = null,
            modifier = Modifier.size(Icono.chico),
            tint = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = stringResource(R.string.inicio_version_nueva),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall,
        )
        // When habilitado is false, the banner stays visible but the button ignores taps.
        BotonSecundario(
            texto = stringResource(R.string.inicio_actualizar),
            alTocar = alTocar,
            habilitado = estado.habilitado,
        )
    }
}

/**
 * El partido que sigue abierto: equipos, marcador y un botón para volver al estudio.
 */
@Composable
private fun TarjetaDelPartidoEnCurso(partido: VolverAlPartido, alTocar: () -> Unit) {
    // The shadow is applied before cromo, with the same shape, so it is drawn under the card's
    // background and follows its rounded outline.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = Elevacion.baja,
                shape = MaterialTheme.shapes.medium,
            )
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.accion,
                borde = MaterialTheme.colorScheme.outlineVariant,
            )
            .padding(Espacio.lg),
        verticalArrangement = Arrangement.spacedBy(Espacio.md),
        horizontalAlignment = Alignment.Start,
    ) {
        // Punto rojo y etiqueta "en curso".
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        ) {
            // A spacing token is reused here as the size of the round red dot.
            Box(
                modifier = Modifier
                    .size(Espacio.sm)
                    .background(MaterialTheme.colorScheme.error, FormaRedonda),
            )
            Text(
                text = stringResource(R.string.inicio_partido_en_curso),
                style = MaterialTheme.typography.labelMedium
                    .copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.error,
            )
        }

        // Both team slots have weight 1, so they share equally the width that the score text
        // leaves after it is measured at its natural size. This keeps the score centred.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EquipoDelPartido(
                equipo = partido.local,
                etiqueta = ETIQUETA_ESCUDO_LOCAL,
                alInicio = true,
                modificador = Modifier.weight(1f),
            )
            // The format string gets the local goals first and then the visitor goals.
            Text(
                text = stringResource(R.string.inicio_marcador, partido.golesLocal, partido.golesVisitante),
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                style = Tipo.tiempoDelPartido,
            )
            EquipoDelPartido(
                equipo = partido.visitante,
                etiqueta = ETIQUETA_ESCUDO_VISITANTE,
                alInicio = false,
                modificador = Modifier.weight(1f),
            )
        }

        BotonSecundario(
            texto = stringResource(R.string.inicio_volver_al_estudio),
            alTocar = alTocar,
            modificador = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Va en lugar del botón de transmitir cuando todavía no hay con qué armar un partido, y lleva
 * a crear un equipo.
 */
@Composable
private fun TarjetaDelPrimerUso(faltaUnEquipo: Boolean, alCrearEquipo: () -> Unit) {
    // This card has the same shadow-then-cromo layering as the match card, but with the pieza
    // background instead of the accion one.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = Elevacion.baja,
                shape = MaterialTheme.shapes.medium,
            )
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
                borde = MaterialTheme.colorScheme.outlineVariant,
            )
            .padding(Espacio.lg),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.inicio_primer_uso_titulo),
            style = MaterialTheme.typography.titleSmall
                .copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colores.tinta,
        )
        Text(
            text = stringResource(
                if (faltaUnEquipo) R.string.inicio_primer_uso_detalle_uno
                else R.string.inicio_primer_uso_detalle,
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colores.atenuado,
        )
        // spacedBy also spaces around this Spacer, so the gap between the text and the button is
        // three times Espacio.sm: sm before the Spacer, sm of its own height, and sm after it.
        Spacer(Modifier.height(Espacio.sm))
        BotonPrincipalDeLaPortada(
            texto = stringResource(R.string.inicio_primer_uso_crear),
            icono = IconoDeEquipos,
            alTocar = alCrearEquipo,
        )
    }
}

/**
 * The same slot is used for both teams, mirrored by alInicio. The local team puts the crest first
 * and the visitor puts it last, so both crests sit on the outer edges of the card.
 */
@Composable
private fun EquipoDelPartido(
    equipo: EquipoEnElInicio,
    etiqueta: String,
    alInicio: Boolean,
    modificador: Modifier = Modifier,
) {
    Row(
        modifier = modificador,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
    ) {
        // El escudo va del lado exterior: antes del nombre al inicio, después al final.
        if (alInicio) {
            EscudoDelEquipo(equipo.escudo, etiqueta)
        }
        // The name takes the weighted width, so a long name wraps to two lines and then ends with
        // an ellipsis instead of pushing the crest out. Each name is aligned toward its own crest.
        Text(
            text = equipo.nombre,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            textAlign = if (alInicio) TextAlign.Start else TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        if (!alInicio) {
            EscudoDelEquipo(equipo.escudo, etiqueta)
        }
    }
}

/**
 * El dibujo del escudo si lo hay; si no, un aro con el glifo genérico del escudo.
 */
@Composable
private fun EscudoDelEquipo(escudo: EscudoDelPartido, etiqueta: String) {
    // The property is copied to a local val so the null check can smart-cast it. Kotlin does not
    // smart-cast a property read directly off another object in every case.
    val dibujo = escudo.dibujo
    if (dibujo != null) {
        // The image is fitted whole inside the square crest size, so a bitmap that is not square
        // is letterboxed and not cropped.
        Image(
            bitmap = dibujo.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier
                .size(MedidasDelInicio.escudo)
                .testTag(etiqueta),
            contentScale = ContentScale.Fit,
        )
    } else {
        // With no image, the fallback keeps the same size and test tag. Its ring is drawn in the
        // color that escudo.anillo supplies.
        Box(
            modifier = Modifier
                .size(MedidasDelInicio.escudo)
                .testTag(etiqueta)
                .border(Trazo.grueso, escudo.anillo, FormaRedonda),
            contentAlignment = Alignment.Center,
        ) {
            GlifoDeEscudo(
                lado = Icono.chico,
                color = GlifoDelEscudo.tinta,
            )
        }
    }
}

@Composable
private fun BotonDeTransmitir(alTocar: () -> Unit) {
    // The broadcast action uses the same wide button as the first-use card, so both options fill
    // the same spot at the same height.
    BotonPrincipalDeLaPortada(
        texto = stringResource(R.string.inicio_transmitir_partido),
        icono = IconoDeInicio,
        alTocar = alTocar,
    )
}

/**
 * Botón ancho de la portada, con ícono y texto sobre el color primario.
 */
@Composable
private fun BotonPrincipalDeLaPortada(
    texto: String,
    icono: ImageVector,
    alTocar: () -> Unit,
) {
    // The interaction source is remembered so it stays the same across recompositions. Button and
    // respuestaAlToque get this same instance.
    val interaccion = remember { MutableInteractionSource() }
    Button(
        onClick = alTocar,
        modifier = Modifier
            .fillMaxWidth()
            .height(LsSize.AccionPrincipal)
            .respuestaAlToque(interaccion)
            .semantics { role = Role.Button },
        shape = MaterialTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = Elevacion.baja),
        contentPadding = PaddingValues(horizontal = Espacio.xl),
        interactionSource = interaccion,
    ) {
        Icon(
            imageVector = icono,
            contentDescription = null,
            modifier = Modifier.size(Icono.grande),
        )
        Spacer(Modifier.width(Espacio.md))
        Text(
            text = texto,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = Tipo.accionDelEstudio,
        )
    }
}

/**
 * Botón con contorno sobre el cromo de acción; deshabilitado conserva el mismo fondo.
 */
@Composable
private fun BotonSecundario(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    habilitado: Boolean = true,
) {
    // The disabled container color is set equal to the enabled one, so when habilitado is false
    // only the text color changes, to onSurfaceVariant.
    val interaccion = remember { MutableInteractionSource() }
    Button(
        onClick = alTocar,
        modifier = modificador
            .heightIn(min = LsSize.Touch)
            .respuestaAlToque(interaccion)
            .semantics { role = Role.Button },
        enabled = habilitado,
        shape = MaterialTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(
            containerColor = Cromo.accion,
            contentColor = MaterialTheme.colorScheme.onSurface,
            disabledContainerColor = Cromo.accion,
            disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
        border = BorderStroke(Trazo.fino, MaterialTheme.colorScheme.outline),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = Elevacion.minima),
        contentPadding = PaddingValues(horizontal = Espacio.xl),
        interactionSource = interaccion,
    ) {
        Text(
            text = texto,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleSmall
                .copy(fontWeight = FontWeight.Medium),
        )
    }
}
