package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.editableText
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.auth.EstadoDeCuenta
import com.briretix.tallycast.ui.componentes.IconoDeChevronAbajo
import com.briretix.tallycast.ui.theme.Cromo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.Radio
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.respuestaAlToque
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.Opacidad

private val ALTO_DEL_DIBUJO = 38.dp

@Composable
fun SelectorDeFormato(
    formato: Orientacion,
    alElegir: (Orientacion) -> Unit,
    modificador: Modifier = Modifier,
) {
    // selectableGroup makes the two options one single-choice group for accessibility; Top
    // alignment lines them up even though their drawings differ in height (30 vs 38 dp).
    Row(
        modifier = modificador.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row in half whatever each drawing's size.
        OpcionDeFormato(
            formato = Orientacion.HORIZONTAL,
            anchoDelCuadro = 52.dp,
            altoDelCuadro = 30.dp,
            elegida = formato == Orientacion.HORIZONTAL,
            alElegir = alElegir,
            modificador = Modifier.weight(1f),
        )
        OpcionDeFormato(
            formato = Orientacion.VERTICAL,
            anchoDelCuadro = 22.dp,
            altoDelCuadro = 38.dp,
            elegida = formato == Orientacion.VERTICAL,
            alElegir = alElegir,
            modificador = Modifier.weight(1f),
        )
    }
}

/** Un formato posible: nombre, dibujo y elección con radiobutton en una sola
  * superficie táctil.
  *
  * El dibujo muestra la orientación real del cuadro: en vertical el cuadro es
  * más alto que ancho. El nombre del formato va debajo del dibujo. La opción
  * entera es el target de toque, no solo el botón.
  */
@Composable
private fun OpcionDeFormato(
    formato: Orientacion,
    anchoDelCuadro: Dp,
    altoDelCuadro: Dp,
    elegida: Boolean,
    alElegir: (Orientacion) -> Unit,
    modificador: Modifier = Modifier,
) {
    // One interaction source is shared by respuestaAlToque and selectable, so the custom touch
    // response and the indication react to the same presses. remember keeps that source across
    // recompositions.
    val interaccion = remember { MutableInteractionSource() }
    // Padding comes after selectable, so the padded area is part of the tap target and the whole
    // option selects, not just the drawing. The border thickens and darkens only while elegida is
    // true.
    Column(
        modifier = modificador
            .respuestaAlToque(interaccion = interaccion)
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.accion,
                borde = if (elegida) MaterialTheme.colores.tinta else MaterialTheme.colores.linea2,
                grosor = if (elegida) Trazo.grueso else Trazo.fino,
            )
            .selectable(
                selected = elegida,
                interactionSource = interaccion,
                indication = LocalIndication.current,
                role = Role.RadioButton,
                onClick = remember(formato, alElegir) { { alElegir(formato) } },
            )
            .padding(horizontal = Espacio.md, vertical = Espacio.lg),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // El cuadro con el ancho y alto reales del formato, centrado en un
        // lienzo de alto fijo para que el nombre quede a la misma altura en
        // todas las opciones.
        Box(
            modifier = Modifier.height(ALTO_DEL_DIBUJO),
            contentAlignment = Alignment.Center,
        ) {
            // The size comes straight from the caller. This function never swaps width and height
            // by orientation.
            Box(
                modifier = Modifier
                    .size(anchoDelCuadro, altoDelCuadro)
                    .border(2.dp, MaterialTheme.colores.tinta, RoundedCornerShape(3.dp)),
            )
        }
        // Any formato other than HORIZONTAL gets the vertical label. maxLines = 1 keeps the label
        // one line tall, so options sit at equal height.
        Text(
            text = stringResource(
                if (formato == Orientacion.HORIZONTAL) R.string.asistente_formato_horizontal
                else R.string.asistente_formato_vertical,
            ),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            color = MaterialTheme.colores.tinta,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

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

/**
 * Tarjeta de una salida: un interruptor, su dibujo, su nombre y, cuando
 * está encendida, sus ajustes propios.
 *
 * `contenido` —los ajustes— existe solo mientras está encendido.
 */
@Composable
fun TarjetaDeSalida(
    salida: SalidaDeDestino,
    /** Segunda línea bajo el nombre. `null`: no se muestra. */
    subtitulo: String?,
    alActivar: () -> Unit,
    alDesactivar: () -> Unit,
    alConectar: () -> Unit,
    alDesconectar: () -> Unit,
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit = {},
) {
    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
                borde = MaterialTheme.colores.linea,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // One remembered source is shared by respuestaAlToque and toggleable, so both react to the
        // same press. remember keeps it across recompositions.
        val fuenteDelToque = remember { MutableInteractionSource() }
        val indicacion = LocalIndication.current

        // The whole row is the toggle target, so a tap anywhere on it flips the output, not only
        // on the switch. When sePuedeActivar is false, toggleable ignores taps.
        val semanticaToggle: Modifier = run {
            Modifier
                .fillMaxWidth()
                .heightIn(MedidaDelAsistente.altoDeLaFilaDelDestino)
                .respuestaAlToque(fuenteDelToque)
                .toggleable(
                    value = salida.activa,
                    interactionSource = fuenteDelToque,
                    indication = indicacion,
                    enabled = salida.sePuedeActivar,
                    role = Role.Switch,
                    onValueChange = { nuevoEstado -> if (nuevoEstado) alActivar() else alDesactivar() },
                )
                .semantics(mergeDescendants = true) {
                    // Merging descendants makes the row one accessibility node: a switch labelled
                    // with the output's name.
                    contentDescription = salida.nombre
                }
                .padding(horizontal = Espacio.lg)
        }

        Row(
            modifier = semanticaToggle,
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DibujoDeLaCuenta(salida, MedidaDelAsistente.ladoDelDibujoDelDestino)

            // The weight gives this column the leftover width, so the menu and switch stay at the
            // trailing edge. Long names are cut after two lines.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = salida.nombre,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colores.tinta,
                )
                if (subtitulo != null) {
                    Text(
                        text = subtitulo,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = MaterialTheme.colores.atenuado,
                    )
                }
            }

            // El menú sale solo si el destino tiene plataforma y su
            // cuenta está conectada.
            if (salida.plataforma != null) {
                // With a platform, either the menu or the connect button appears, never both; a
                // connected account's row below carries only its note. Without a platform, neither
                // appears.
                if (salida.cuenta is EstadoDeCuenta.Conectada) {
                    MenuDeLaSalida(
                        nombre = salida.nombre,
                        alDesconectar = alDesconectar,
                    )
                }
            }

            Interruptor(salida.activa, salida.sePuedeActivar)
        }

        // Con plataforma sin cuenta conectada, la fila para conectarla; con la cuenta conectada,
        // la fila solo si hay un aviso (preparando, o por qué falló).
        if (salida.plataforma != null) {
            if (salida.cuenta !is EstadoDeCuenta.Conectada || salida.nota != null) {
                FilaDeLaCuenta(
                    salida = salida,
                    alConectar = alConectar,
                )
            }
        }

        // Settings leave composition when the output is turned off, so any state remembered inside
        // `contenido` is discarded. It starts fresh when the output is turned back on.
        if (salida.activa) {
            contenido()
        }
    }
}

// Account row of an output: the account state, the connect button when it
// applies, and the optional note below.
@Composable
private fun FilaDeLaCuenta(salida: SalidaDeDestino, alConectar: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Espacio.lg,
                end = Espacio.lg,
                bottom = Espacio.lg,
            ),
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        ) {
            // A connected account draws nothing in this row, but the row itself stays in the
            // column, so the note still sits below it.
            when (val cuenta = salida.cuenta) {
                is EstadoDeCuenta.Conectada -> {}
                // The weight lets the text fill the remaining width and keeps any button at the
                // row's end.
                EstadoDeCuenta.Conectando -> LineaDeLaCuenta(
                    texto = stringResource(R.string.cuenta_conectando),
                    modificador = Modifier.weight(1f),
                )
                EstadoDeCuenta.SinConectar -> {
                    LineaDeLaCuenta(
                        texto = stringResource(R.string.cuenta_sin_conectar),
                        modificador = Modifier.weight(1f),
                    )
                    BotonDeLaCuenta(
                        texto = stringResource(R.string.action_connect),
                        alTocar = alConectar,
                    )
                }
                is EstadoDeCuenta.Error -> {
                    // The column takes the weight so both error lines share whatever width the
                    // connect button leaves.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
                    ) {
                        LineaDeLaCuenta(stringResource(R.string.cuenta_error))
                        // A blank reason is skipped, so only the generic error line shows.
                        if (cuenta.motivo.isNotBlank()) {
                            LineaDeLaCuenta(cuenta.motivo)
                        }
                    }
                    BotonDeLaCuenta(
                        texto = stringResource(R.string.action_connect),
                        alTocar = alConectar,
                    )
                }
            }
        }

        // The note shows under every account state, connected included, whenever it is non-null.
        salida.nota?.let { nota -> LineaDeLaCuenta(nota) }
    }
}

@Composable
private fun LineaDeLaCuenta(texto: String, modificador: Modifier = Modifier) {
    // Two lines with an ellipsis keep a long reason or note from stretching the row.
    Text(
        text = texto,
        modifier = modificador,
        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
        color = MaterialTheme.colores.atenuado,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Menú de salida: **tres puntos** con desplegable «Desconectar». Un círculo
 * tocable abre el desplegable, y su única opción lo cierra y desconecta.
 */
@Composable
private fun MenuDeLaSalida(nombre: String, alDesconectar: () -> Unit) {
    // Plain remember does not survive configuration changes, so the menu reopens closed after a
    // rotation.
    var abierto by remember { mutableStateOf(false) }
    // Una sola etiqueta cubre al icono y al botón: los descendientes se funden
    // y `contentDescription` da el nombre que se lee.
    val masOpciones = stringResource(R.string.salida_mas_opciones, nombre)
    // DropdownMenu places itself against this outer Box, so the menu opens from the top-left
    // corner of the button.
    Box(contentAlignment = Alignment.TopStart) {
        // Clip comes before tocable, so anything tocable draws stays inside the circle.
        Box(
            modifier = Modifier
                .size(MedidaDelAsistente.altoDelInterruptor)
                .clip(CircleShape)
                .tocable { abierto = true }
                .semantics(mergeDescendants = true) {
                    contentDescription = masOpciones
                    role = Role.Button
                },
            contentAlignment = Alignment.Center,
        ) {
            TresPuntos()
        }
        // A dismissal, such as a tap outside or Back, only closes the menu and never disconnects.
        DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
            // The item closes the menu first, then calls alDesconectar.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.salida_desconectar, nombre)) },
                onClick = { abierto = false; alDesconectar() },
            )
        }
    }
}

/**
 * Tres puntos atenuados en fila, repartidos a lo ancho y centrados en vertical.
 */
@Composable
private fun TresPuntos() {
    val color = MaterialTheme.colores.atenuado
    Canvas(modifier = Modifier.size(18.dp)) {
        val radio = 1.7f.dp.toPx()
        // Each dot sits in the middle of its third of the width. On the 18 dp canvas the centres
        // land at 3, 9 and 15 dp.
        val paso = size.width / 3f
        for (factor in listOf(0.5f, 1.5f, 2.5f)) {
            drawCircle(color, radio, center = Offset(paso * factor, size.height / 2f))
        }
    }
}

/**
 * Interruptor: una píldora con una perilla que se alinea al final cuando está activo; activo, el
 * fondo pasa del riel a la tinta. Deshabilitado, queda atenuado.
 */
@Composable
private fun Interruptor(activo: Boolean, habilitado: Boolean = true) {
    val tinta = if (activo) MaterialTheme.colores.tinta else MaterialTheme.colores.riel
    // Alpha comes before clip and background, so the knob dims along with the pill. Padding comes
    // after background, so the knob stays inset from the coloured edge.
    Box(
        modifier = Modifier
            .size(MedidaDelAsistente.anchoDelInterruptor, MedidaDelAsistente.altoDelInterruptor)
            .alpha(if (habilitado) Opacidad.plena else Opacidad.apagada)
            .clip(FormaRedonda)
            .background(tinta)
            .padding(MedidaDelAsistente.aireDelInterruptor),
        contentAlignment = if (activo) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(
            modifier =
                Modifier
                    .size(MedidaDelAsistente.perillaDelInterruptor)
                    .clip(FormaRedonda)
                    .background(MaterialTheme.colores.elevada),
        )
    }
}

/**
 * El botón de una acción de cuenta: una píldora cromada y tocable con el texto centrado en una
 * sola línea.
 */
@Composable
private fun BotonDeLaCuenta(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The padding is applied after tocable, so the touch area covers the whole pill and not only
    // the text. heightIn sets only a minimum, so the pill can grow taller with larger fonts.
    Box(
        modifier =
            modificador
                .heightIn(min = MedidaDelAsistente.altoDeLaAccionSecundaria)
                .cromo(forma = FormaRedonda, fondo = Color.Transparent, borde = MaterialTheme.colores.tinta)
                .tocable { alTocar() }
                .padding(horizontal = Espacio.lg),
        contentAlignment = Alignment.Center,
    ) {
        // The Button role is set on the text itself, not on the surrounding Box.
        Text(
            texto,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            modifier = Modifier.semantics { role = Role.Button },
        )
    }
}

// Labelled value row with a separator, a tappable area and a chevron icon.
@Composable
fun FilaDeLaTarjeta(
    etiqueta: String,
    valor: String,
    alAbrir: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val nombre = stringResource(R.string.campo_con_valor, etiqueta, valor)
    Column(modificador.fillMaxWidth()) {
        // Each row draws its own separator above it, so stacked rows get exactly one line between
        // them.
        LineaFinaDelAsistente(color = MaterialTheme.colores.separador)
        // The minimum height keeps the tap target tall even when both texts are short.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = MedidaDelAsistente.altoDeLaFilaDelDestino)
                    .tocable(onClick = { alAbrir() })
                    .semantics(mergeDescendants = true) {
                        // This single description replaces the two child texts, so a screen reader
                        // announces the label and value once, as one button, instead of as
                        // separate items.
                        contentDescription = nombre
                        role = Role.Button
                    }
                    .padding(horizontal = Espacio.lg),
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the text column all the width the chevron doesn't use, so a long
            // value ellipsizes and the icon stays pinned at the end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = etiqueta,
                    color = MaterialTheme.colores.atenuado,
                    style =
                        MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    maxLines = 1,
                )
                Text(
                    text = valor,
                    color = MaterialTheme.colores.tinta,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The chevron has no description of its own because the row's merged description
            // already covers it.
            Icon(
                imageVector = IconoDeChevronAbajo,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colores.atenuado,
            )
        }
    }
}

/**
 * Tarjeta tocable con la calidad elegida: etiqueta, valor actual y un chevron.
 * Se anuncia como un botón con la etiqueta y el valor juntos.
 */
@Composable
internal fun TarjetaDeLaCalidad(
    valor: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val etiqueta = stringResource(R.string.destinos_section_quality)
    // Built from the same label shown on screen, so the spoken name always matches the visible
    // text.
    val nombre = stringResource(R.string.campo_con_valor, etiqueta, valor)

    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
                borde = MaterialTheme.colores.linea,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The tap target and the minimum height sit on the row itself, so the whole row responds.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = MedidaDelAsistente.altoDeLaFilaDelDestino)
                .tocable(onClick = { alTocar() })
                .semantics(mergeDescendants = true) {
                    // Merging the children and setting one description makes screen readers
                    // announce the row as a single button reading label and value together, not
                    // three separate nodes.
                    contentDescription = nombre
                    role = Role.Button
                }
                .padding(horizontal = Espacio.lg),
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = etiqueta,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                color = MaterialTheme.colores.atenuado,
                modifier = Modifier,
                maxLines = 1,
            )
            Text(
                text = valor,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Medium,
                ),
                color = MaterialTheme.colores.tinta,
                modifier = Modifier.weight(1f, fill = false),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Icon(
                imageVector = IconoDeChevronAbajo,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colores.atenuado,
            )
        }
    }
}

/**
 * Campo de texto editable con su rótulo encima.
 *
 * Cada campo lleva su propio cromo (borde, superficie y esquina del sistema).
 * En reposo el borde usa el color de línea y el trazo fino; en foco toma el
 * color de la tinta y el trazo grueso.
 *
 * @param limite Tope de caracteres, cuando lo hay. Si el valor lo excede se
 *  muestra un aviso debajo del campo; el texto no se trunca.
 */
@Composable
fun CampoDeLaPublicacion(
    etiqueta: String,
    valor: String,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
    renglones: Int = 1,
    limite: Int? = null,
) {
    // Si el campo tiene el foco; decide el color y el grosor del borde.
    var enfocado by remember { mutableStateOf(false) }
    // Only a length strictly above the limit counts, so with limite = 100 a 100-character value
    // shows no warning and 101 does. With no limit the warning never appears.
    val excedido = limite != null && valor.length > limite

    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.Medium,
                fontSize = 13.sp,
            ),
            color = MaterialTheme.colores.tinta2,
            maxLines = 1,
        )
        // The border colour and thickness both follow enfocado, which only the inner field's
        // onFocusChanged updates.
        val bordeColor = if (enfocado) {
            MaterialTheme.colores.tinta
        } else {
            MaterialTheme.colores.linea2
        }
        // Only a value of exactly 1 gets the single-line height; any other line count gets the
        // taller description height. Both are minimums, so the box can still grow.
        val altoCampo = if (renglones == 1) {
            MedidaDelAsistente.altoDelCampo
        } else {
            MedidaDelAsistente.altoDeLaDescripcion
        }
        // cromo comes before padding, so the border and surface wrap the padded area, and the
        // minimum height includes that padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = altoCampo)
                .cromo(
                    forma = MaterialTheme.shapes.small,
                    fondo = MaterialTheme.colores.elevada,
                    borde = bordeColor,
                    grosor = if (enfocado) Trazo.grueso else Trazo.fino,
                )
                .padding(
                    horizontal = MedidaDelAsistente.rellenoDelCampo,
                    vertical = Espacio.md,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Every edit goes straight to alCambiar, so the limit never blocks or trims typing and
            // only the warning below reacts. Single-line fields show Done on the keyboard;
            // multi-line ones keep the default action.
            BasicTextField(
                value = valor,
                onValueChange = alCambiar,
                maxLines = renglones,
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colores.tinta),
                // El cursor toma el color del texto.
                cursorBrush = SolidColor(MaterialTheme.colores.tinta),
                keyboardOptions = KeyboardOptions(
                    imeAction = if (renglones == 1) ImeAction.Done else ImeAction.Default,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { enfocado = it.isFocused }
                    .semantics(mergeDescendants = false) {
                        // El nombre del campo viene del rótulo de arriba; sin esto
                        // el foco cae sobre el texto mismo y el lector nunca dice
                        // a qué campo entró.
                        contentDescription = etiqueta
                        // Los BasicTextField en Compose agrupan los semantics. Aquí
                        // refrescamos explícitamente el valor para garantizar que
                        // Android Accesibilidad lea el dato actual de la caja de texto libre.
                        editableText = AnnotatedString(valor)
                    },
            )
        }
        // This line appears only when the value is too long, and the column's 8 dp spacing places
        // it below the box.
        if (excedido) {
            Text(
                text = stringResource(R.string.destinos_titulo_aviso),
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                color = MaterialTheme.colores.rojo,
                maxLines = 1,
            )
        }
    }
}

// MARK: — Campo de publicación
//
// Campo de texto de una sola línea con marcador de posición cuando está vacío.

@Composable
private fun CampoDeLaPublicacion(
    titular: String,
    valor: String,
    placeholder: String,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
    teclado: KeyboardType = KeyboardType.Text,
    finDeLinea: @Composable (() -> Unit)? = null,
) {
    // This flag only drives the box's focus styling. It is kept with rememberSaveable so it
    // survives recreation, and onFocusChanged below keeps it current.
    var enfocado by rememberSaveable { mutableStateOf(false) }
    val modificadorDeCampo = modificador
        .fillMaxWidth()
        .height(MedidaDelFormularioDeDestino.altoDelCampo)
        .onFocusChanged { enfocado = it.isFocused }
        .cajaDeCampo(
            esBloqueado = false,
            estaEnFoco = enfocado,
            esErronea = false,
            abajo = MedidaDelFormularioDeDestino.radioDeCampo,
        )

    // Single line matches the fixed field height, so Enter does not add a line.
    BasicTextField(
        value = valor,
        onValueChange = alCambiar,
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colores.aviso),
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colores.tinta),
        keyboardOptions = KeyboardOptions(keyboardType = teclado),
        modifier = modificadorDeCampo,
        decorationBox = { interiorDelCampo ->
            Box(
                Modifier.padding(horizontal = 14.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Only shown while the value is empty, so typing hides it. It is drawn before the
                // inner field, so the field and its cursor sit above it in the Box.
                if (valor.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = MaterialTheme.colores.atenuado,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The decoration box must call this exactly once, or no editable text is shown.
                interiorDelCampo()
            }
        },
    )
}

/**
 * La caja de un campo de formulario: su superficie, sus esquinas de abajo con el radio dado y un
 * borde que toma la tinta y el trazo grueso con el foco, y el rojo cuando el valor es erróneo.
 * Bloqueado, la superficie es la del fondo.
 */
@Composable
private fun Modifier.cajaDeCampo(
    esBloqueado: Boolean,
    estaEnFoco: Boolean,
    esErronea: Boolean,
    abajo: Dp,
): Modifier = cromo(
    forma = RoundedCornerShape(topStart = Radio.chico, topEnd = Radio.chico, bottomEnd = abajo, bottomStart = abajo),
    fondo = if (esBloqueado) MaterialTheme.colores.fondo else MaterialTheme.colores.elevada,
    borde = when {
        esErronea -> MaterialTheme.colores.rojo
        estaEnFoco -> MaterialTheme.colores.tinta
        else -> MaterialTheme.colores.linea2
    },
    grosor = if (esErronea || estaEnFoco) Trazo.grueso else Trazo.fino,
)

// Fila tocable con un signo de suma y el texto, que se anuncia como botón.
@Composable
fun BotonDeAgregarDestino(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Merging descendants makes the sign and the text read as one button. Clipping before tocable
    // keeps any touch feedback it draws inside the shape.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDelEnlace)
            .clip(MaterialTheme.shapes.small)
            .tocable { alTocar() }
            .semantics(mergeDescendants = true) { role = Role.Button },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DibujoDeSuma()
        // One line with ellipsis, so long text is cut off rather than growing the row.
        Text(
            text = texto,
            color = MaterialTheme.colores.tinta,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

// Campo de una sola línea para la dirección del servidor de destino; muestra la pista mientras está vacío
// y resalta el borde en rojo (trazo grueso) cuando la dirección es inválida.
@Composable
fun CampoDeLaDireccionDelAsistente(
    valor: String,
    invalida: Boolean,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The hint is resolved once here. It serves both as the visible placeholder and as the
    // accessibility text.
    val pista = stringResource(R.string.destination_server_hint)
    // Height is a minimum, not fixed, so larger text can still expand the box.
    Box(
        modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDeLaDireccion)
            .cromo(
                MaterialTheme.shapes.small,
                MaterialTheme.colores.fondo,
                if (invalida) MaterialTheme.colores.rojo else MaterialTheme.colores.linea2,
                if (invalida) Trazo.grueso else Trazo.fino,
            )
            .padding(horizontal = MedidaDelAsistente.rellenoDelCampo),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint appears only while the value is empty and disappears on the first character
        // typed.
        if (valor.isEmpty()) {
            // One line with an ellipsis keeps a long hint from growing the box beyond the
            // single-line field.
            Text(
                pista,
                color = MaterialTheme.colores.atenuado,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The decoration box only draws the inner field, so the hint comes from the Text sibling
        // above. Because that sibling is declared first, it is drawn underneath the field.
        BasicTextField(
            value = valor,
            onValueChange = alCambiar,
            // Con el campo vacío, la accesibilidad lee la pista en lugar de un texto vacío.
            modifier = Modifier.fillMaxWidth().semantics {
                editableText = AnnotatedString(valor.ifEmpty { pista })
            },
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colores.tinta),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colores.tinta),
            decorationBox = { campoInterno -> campoInterno() },
        )
    }
}

/**
 * Tarjeta del servidor propio: el interruptor con el dibujo del servidor y su nombre y, mientras
 * está encendida, el campo de la dirección con su aviso cuando la dirección no se puede usar.
 */
@Composable
fun TarjetaDelServidorPropio(
    nombre: String,
    etiqueta: String,
    prendida: Boolean,
    direccion: String,
    direccionInvalida: Boolean,
    alAlternar: () -> Unit,
    alEscribir: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Sin plataforma no hay cuenta que conectar: activar y desactivar alternan lo mismo.
    TarjetaDeSalida(
        salida = SalidaDeDestino(plataforma = null, nombre = nombre, icono = IconoDeDestino.SERVIDOR, activa = prendida),
        subtitulo = null,
        alActivar = alAlternar,
        alDesactivar = alAlternar,
        alConectar = {},
        alDesconectar = {},
        modificador = modificador,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Espacio.lg, end = Espacio.lg, bottom = Espacio.lg),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = etiqueta,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium, fontSize = 13.sp),
                color = MaterialTheme.colores.tinta2,
                maxLines = 1,
            )
            CampoDeLaDireccionDelAsistente(valor = direccion, invalida = direccionInvalida, alCambiar = alEscribir)
            if (direccionInvalida) {
                Text(
                    text = stringResource(R.string.destination_server_invalid),
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                    color = MaterialTheme.colores.rojo,
                    maxLines = 1,
                )
            }
        }
    }
}
