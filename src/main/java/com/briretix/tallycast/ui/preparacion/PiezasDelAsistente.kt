package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.componentes.IconoDeCerrar
import com.briretix.tallycast.ui.componentes.IconoDeSuma
import com.briretix.tallycast.ui.componentes.IconoDeTilde
import com.briretix.tallycast.ui.componentes.IconoDeVolver
import com.briretix.tallycast.ui.theme.Cromo
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Icono
import com.briretix.tallycast.ui.theme.LsSize
import com.briretix.tallycast.ui.theme.Radio
import com.briretix.tallycast.ui.theme.Trazo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.Opacidad

// Piezas comunes de las pantallas del asistente: barra superior, barra de
// pasos, botón grande, pie del paso, hoja deslizable, cabecera de sección,
// línea fina y los dibujos de elegir, quitar, sumar y de cada destino.

// Cuánto de la pantalla cubre, como mucho, la hoja al desplegarse (70 %).
private const val ALTURA_DE_LA_HOJA = 0.7f

// Opacidad de la marca de una plataforma que no está elegida.
private const val OpacidadDeLaMarcaApagada = 0.75f

// Pone en blanco y negro la marca de la plataforma apagada.
private val FiltroDeLaMarcaApagada = ColorFilter.colorMatrix(
    ColorMatrix().apply { setToSaturation(0f) },
)

/**
 * La barra superior: volver a la izquierda, el título al medio y, a la
 * derecha, el paso en que se está.
 */
@Composable
fun EncabezadoDelAsistente(
    titulo: String,
    contador: String,
    alVolver: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The label is read outside the semantics block because that block is not composable and
    // cannot call stringResource.
    val nombreDeVolver = stringResource(R.string.asistente_volver)
    Row(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidaDelAsistente.altoDeLaBarra)
            .padding(
                start = Espacio.xs,
                top = 0.dp,
                end = Espacio.sm,
                bottom = 0.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
    ) {
        // The box is LsSize.Touch square so the target is large enough to tap. Clip comes before
        // tocable so the touch feedback stays inside the shape.
        Box(
            modifier = Modifier
                .size(LsSize.Touch)
                .clip(MaterialTheme.shapes.small)
                .tocable(onClick = alVolver)
                .semantics {
                    contentDescription = nombreDeVolver
                    role = Role.Button
                },
            contentAlignment = Alignment.Center,
        ) {
            // No description on the icon itself: the surrounding box already carries it, so it is
            // announced once.
            Icon(
                imageVector = IconoDeVolver,
                contentDescription = null,
                modifier = Modifier.size(MedidaDelAsistente.iconoDeVolver),
                tint = MaterialTheme.colores.tinta,
            )
        }
        // The weight lets the title take whatever width the counter leaves and end in an ellipsis,
        // so a long title never pushes the counter out.
        Text(
            text = titulo,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colores.tinta,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontWeight = FontWeight.Medium,
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Unweighted, so the Row measures the counter first and it keeps its full width.
        Text(
            text = contador,
            color = MaterialTheme.colores.atenuado,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

/**
 * La barra que muestra en qué paso del asistente se está: una raya por paso,
 * con relleno en los que ya pasaron y en el que se está.
 */
@Composable
fun BarraDePasos(
    indice: Int,
    total: Int,
    modificador: Modifier = Modifier,
) {
    Row(
        modifier = modificador
            .fillMaxWidth()
            .padding(
                start = MedidaDelAsistente.margen,
                top = 0.dp,
                end = MedidaDelAsistente.margen,
                bottom = Espacio.sm,
            ),
        horizontalArrangement = Arrangement.spacedBy(MedidaDelAsistente.separacionDeLaBarra),
        verticalAlignment = Alignment.Top,
    ) {
        // Bars 0 through indice are filled. For example, indice 2 with total 5 fills three of
        // five. A negative indice fills none, indice ≥ total fills all, and total 0 draws nothing.
        repeat(total) { i ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(MedidaDelAsistente.altoDeLaProgreso)
                    .clip(FormaRedonda)
                    .background(
                        if (i <= indice) MaterialTheme.colores.tinta
                        else MaterialTheme.colores.riel,
                    ),
            )
        }
    }
}

/**
 * El botón grande del pie, la acción principal de cada paso.
 *
 * Se ve más transparente cuando no está habilitado. Mientras [preparando],
 * muestra un indicador de progreso circular sobre el texto y no responde al
 * toque.
 */
@Composable
fun BotonDeLaPantallaDelAsistente(
    texto: String,
    habilitado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    preparando: Boolean = false,
) {
    // Mientras se prepara, el botón no responde aunque esté habilitado.
    val sePuedeTocar = habilitado && !preparando
    // Opacity drops only when the button is neither enabled nor preparing, so a preparing button
    // keeps full opacity while ignoring taps.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(LsSize.AccionPrincipal)
            .alpha(if (habilitado || preparando) Opacidad.plena else Opacidad.apagada)
            .cromo(MaterialTheme.shapes.small, MaterialTheme.colores.tinta)
            .tocable(habilitado = sePuedeTocar, onClick = alTocar),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The indicator stacks above the text inside a box of fixed height, so together they
            // must fit within LsSize.AccionPrincipal.
            if (preparando) {
                IndicadorDeProgreso()
            }
            Text(
                text = texto,
                color = MaterialTheme.colores.sobreTinta,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.semantics {
                    role = Role.Button
                    // Disabled is reported whenever the button can't be tapped, including while
                    // preparing, even though the button then stays fully opaque.
                    if (!sePuedeTocar) disabled()
                },
            )
        }
    }
}

// La rueda de progreso del botón, en el color que va sobre la tinta.
@Composable
private fun IndicadorDeProgreso() {
    // The theme color is read here, during composition, because the Canvas draw block is not
    // composable.
    val color = MaterialTheme.colores.sobreTinta
    Canvas(modifier = Modifier.size(MedidaDelAsistente.indicadorDeProgreso)) {
        // The arc starts at the top (-90°) and sweeps 270° clockwise, leaving a quarter gap.
        // Nothing here animates it.
        drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = Trazo.grueso.toPx()),
        )
    }
}

/**
 * El pie de cada pantalla del asistente: el botón principal debajo de una
 * línea fina.
 */
@Composable
fun PieDelPaso(
    texto: String,
    habilitado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    preparando: Boolean = false,
) {
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This passes the same color as the default, so this line looks the same if the default
        // changes.
        LineaFinaDelAsistente(color = MaterialTheme.colores.linea)
        Box(
            modifier = Modifier.padding(
                start = MedidaDelAsistente.margen,
                end = MedidaDelAsistente.margen,
                top = Espacio.md,
                bottom = Espacio.lg,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The button gets no modifier of its own, so it fills the width left after the
            // footer's side margins.
            BotonDeLaPantallaDelAsistente(
                texto = texto,
                habilitado = habilitado,
                alTocar = alTocar,
                preparando = preparando,
            )
        }
    }
}

/**
 * Una cabecera de sección del asistente, marcada como encabezado para la
 * accesibilidad.
 */
@Composable
fun RotuloDeSeccion(
    texto: String,
    modificador: Modifier = Modifier,
) {
    // Limited to one line with no overflow setting, so a long heading is cut off without an
    // ellipsis.
    Text(
        text = texto,
        modifier = modificador.semantics { heading() },
        color = MaterialTheme.colores.tinta,
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
        maxLines = 1,
    )
}

/**
 * Una línea fina que separa partes del asistente.
 *
 * @param color por defecto, el color de línea del tema.
 */
@Composable
fun LineaFinaDelAsistente(
    modificador: Modifier = Modifier,
    color: Color = MaterialTheme.colores.linea,
) {
    // The height is the thin stroke width, and the line spans the full width of its parent.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(Trazo.fino)
            .background(color),
    )
}

/**
 * Una hoja que sube desde abajo sobre un velo oscuro: el asa arriba al
 * centro, el título a la izquierda y el cuerpo desplazable con [contenido].
 * Tocar el velo llama a [alCerrar].
 */
@Composable
fun HojaDelAsistente(
    titulo: String,
    alCerrar: () -> Unit,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    // Hasta ALTURA_DE_LA_HOJA del alto de la pantalla.
    val altoMaximo = (LocalConfiguration.current.screenHeightDp * ALTURA_DE_LA_HOJA).dp
    // The scrim is declared first so it is drawn beneath the sheet. Its click has no indication,
    // so tapping outside shows no ripple. The height cap is screen height × 0.7: on an 800 dp
    // screen the sheet is at most 560 dp tall.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // El velo oscuro: tocarlo cierra la hoja.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = alCerrar,
                ),
        )
        // El recipiente: abajo, con las esquinas de arriba redondeadas.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = altoMaximo)
                // The sheet takes the taps that land on it, so only the scrim closes it.
                .pointerInput(Unit) { detectTapGestures { } }
                .clip(
                    RoundedCornerShape(
                        topStart = Radio.grande,
                        topEnd = Radio.grande,
                        bottomEnd = 0.dp,
                        bottomStart = 0.dp,
                    ),
                )
                .background(Cromo.pieza)
                .padding(
                    start = 0.dp,
                    end = 0.dp,
                    top = MedidaDelAsistente.aireDeArribaDeLaHoja,
                    bottom = Espacio.lg,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // El asa, arriba al centro.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = Espacio.md)
                    .size(MedidaDelAsistente.anchoDelAsa, MedidaDelAsistente.altoDelAsa)
                    .clip(FormaRedonda)
                    .background(MaterialTheme.colores.linea2),
            )
            // El título, en una sola línea.
            Text(
                text = titulo,
                modifier = Modifier.padding(
                    start = MedidaDelAsistente.margenDeLaHoja,
                    end = MedidaDelAsistente.margenDeLaHoja,
                    bottom = Espacio.sm,
                ),
                color = MaterialTheme.colores.tinta,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // El contenido: según lo largo crece hasta el tope y lo
            // excedido se desplaza; la hoja no se estira de más.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = MedidaDelAsistente.margenDeLaHoja),
                verticalArrangement = Arrangement.spacedBy(Espacio.xs),
                horizontalAlignment = Alignment.Start,
            ) {
                contenido()
            }
        }
    }
}

/**
 * La marca de que una opción está elegida: un tilde, siempre del mismo
 * tamaño.
 */
@Composable
fun MarcaDeElegida(modificador: Modifier = Modifier) {
    Icon(
        imageVector = IconoDeTilde,
        contentDescription = null,
        modifier = modificador.size(MedidaDelAsistente.marcaDeElegida),
        tint = MaterialTheme.colores.tinta,
    )
}

/** El dibujo de quitar: una cruz atenuada. */
@Composable
fun DibujoDeQuitar(modificador: Modifier = Modifier) {
    Icon(
        imageVector = IconoDeCerrar,
        contentDescription = null,
        modifier = modificador.size(MedidaDelAsistente.iconoDeQuitar),
        tint = MaterialTheme.colores.atenuado,
    )
}

/** El signo «+» de agregar. */
@Composable
fun DibujoDeSuma(modificador: Modifier = Modifier) {
    Icon(
        imageVector = IconoDeSuma,
        contentDescription = null,
        modifier = modificador.size(MedidaDelAsistente.iconoDeSuma),
        tint = MaterialTheme.colores.tinta,
    )
}

/**
 * El dibujo de cada destino: un ícono para grabar o para el servidor, y la
 * marca de la plataforma para YouTube y Facebook. La marca se apaga cuando no
 * está elegida, en blanco y negro.
 *
 * @param lado tamaño del dibujo; por defecto, [Icono.grande].
 */
@Composable
fun DibujoDelDestino(
    icono: IconoDeDestino,
    activa: Boolean,
    modificador: Modifier = Modifier,
    lado: Dp = Icono.grande,
) {
    // The when covers every IconoDeDestino value, so a new value needs its own branch here.
    when (icono) {
        // Only the recording icon reflects activa through its tint.
        IconoDeDestino.GRABAR -> Icon(
            imageVector = IconoDeGuardado,
            contentDescription = null,
            modifier = modificador.size(lado),
            tint = if (activa) MaterialTheme.colores.tinta else MaterialTheme.colores.atenuado,
        )

        // The server icon is always muted, whatever activa is.
        IconoDeDestino.SERVIDOR -> Icon(
            imageVector = IconoDeServidor,
            contentDescription = null,
            modifier = modificador.size(lado),
            tint = MaterialTheme.colores.atenuado,
        )

        // The platform marks use their own drawable colors instead of a tint, so they are dimmed
        // through alpha and a filter.
        IconoDeDestino.YOUTUBE ->
            MarcaDeLaPlataforma(R.drawable.ic_youtube, activa, modificador, lado)

        IconoDeDestino.FACEBOOK ->
            MarcaDeLaPlataforma(R.drawable.ic_facebook, activa, modificador, lado)
    }
}

/**
 * Una marca de plataforma: en su color cuando está elegida, en blanco y negro
 * y atenuada cuando no.
 */
@Composable
private fun MarcaDeLaPlataforma(
    dibujo: Int,
    activa: Boolean,
    modificador: Modifier,
    lado: Dp,
) {
    // An inactive mark loses its color and is also dimmed to 0.75 opacity. The filter is built
    // once at top level and shared by every mark.
    Image(
        painter = painterResource(dibujo),
        contentDescription = null,
        modifier = modificador
            .size(lado)
            .alpha(if (activa) 1f else OpacidadDeLaMarcaApagada),
        colorFilter = if (activa) null else FiltroDeLaMarcaApagada,
    )
}
