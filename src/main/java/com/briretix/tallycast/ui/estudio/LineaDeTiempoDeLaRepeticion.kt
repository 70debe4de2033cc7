/*
 * Draws the replay timeline panel and sends every user choice back out as a new
 * EstadoDeLaRepeticion through alCambiar, keeping no state of its own. LineaDeTiempoDeLaRepeticion
 * shows either a notice (loading, or nothing recorded) or the full panel: PistaDeLaRepeticion on
 * top, with the duration chips and the jump-to-mark chips below it. The track paints the buffer on
 * a Canvas and hands gestures to manejadorDeLaPista, which reads the latest state and callbacks
 * through rememberUpdatedState holders. Invisible boxes over the handles and marks name them for
 * screen readers. All chips share ChipDeLaLinea, and haceCuanto turns a mark's age into its label.
 */
package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Acento
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.Tipo
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/** Lo que dura cada segmento del buffer que se dibuja en la pista. */
private const val LARGO_DEL_SEGMENTO_MS = 10_000L

/** Cuántas marcas, las más nuevas, se ofrecen para saltar. */
private const val MARCAS_A_LA_VISTA = 2

/** Las duraciones que se ofrecen para el fragmento, en segundos. */
private val DURACIONES = listOf(5, 10, 15, 30)

/**
 * La línea de tiempo de la repetición: lo que guarda el buffer en segmentos de 10 s, el fragmento
 * elegido con sus dos manijas (se arrastra entero o por una punta), la cabeza de la previa, las
 * marcas de las jugadas, y debajo las duraciones y las marcas a las que saltar. Cada cambio sale
 * por [alCambiar]; [alArrastrar] dice cuándo empieza y termina un arrastre.
 */
@Composable
internal fun LineaDeTiempoDeLaRepeticion(
    repeticion: EstadoDeLaRepeticion,
    horizontal: Boolean,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alArrastrar: (Boolean) -> Unit = {},
) {
    // The column gets a pointer input running detectorDeToqueDeLaLinea, keyed on Unit, so it is
    // installed once and is not restarted when the panel recomposes.
    Column(
        Modifier.fillMaxWidth().pointerInput(Unit, detectorDeToqueDeLaLinea),
        verticalArrangement = Arrangement.spacedBy(if (horizontal) Espacio.xs else Espacio.sm),
    ) {
        // Acostada, la franja tiene que caber bajo la previa: va sin cabecera.
        if (!horizontal) Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            // The title takes the leftover width through weight(1f), so the duration label beside
            // it keeps its natural width and the title is clipped to one line instead.
            Text(
                stringResource(R.string.repeticion_titulo),
                Modifier.weight(1f),
                color = MaterialTheme.colores.tinta,
                style = MaterialTheme.tipo.tituloDelPanel,
                maxLines = 1,
            )
            // Shows the fragment's length, formatted by GestoDelTiempo.textoDeMilisegundos from
            // fragmento.largoMs.
            Text(
                stringResource(
                    R.string.repeticion_duracion,
                    GestoDelTiempo.textoDeMilisegundos(repeticion.fragmento.largoMs),
                ),
                color = MaterialTheme.colores.atenuado,
                style = Tipo.chipDeDuracion,
                maxLines = 1,
            )
        }
        when {
            // Loading is checked before hayGrabado, so while loading is true the loading notice
            // wins even when nothing is recorded yet.
            repeticion.cargando -> AvisoDeLaLinea(stringResource(R.string.repeticion_cargando))
            !repeticion.hayGrabado -> AvisoDeLaLinea(stringResource(R.string.repeticion_sin_grabado))
            else -> {
                // The track always comes first; only the chip rows below it change layout with
                // orientation.
                PistaDeLaRepeticion(repeticion, alCambiar, alArrastrar)
                // Acostada, duraciones y marcas van en una sola fila.
                if (horizontal) {
                    // In landscape, durations and marks share one Row, so their weights split its
                    // width together: four durations at 1f and two marks at 1.5f give a total of
                    // 7, so each duration gets 1/7 and each mark 1.5/7 of the width left after
                    // spacing.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Espacio.xs)) {
                        DuracionesDelFragmento(repeticion, alCambiar)
                        MarcasParaSaltar(repeticion, alCambiar)
                    }
                } else {
                    // In portrait, each set gets its own Row, so the duration weights and the mark
                    // weights each split a full row on their own.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Espacio.xs)) {
                        DuracionesDelFragmento(repeticion, alCambiar)
                    }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Espacio.xs)) {
                        MarcasParaSaltar(repeticion, alCambiar)
                    }
                }
            }
        }
    }
}

/**
 * Reserves a strip as tall as the bar for the notice text, which sits at the Box's default
 * top-start position.
 */
@Composable
private fun AvisoDeLaLinea(texto: String) {
    Box(Modifier.fillMaxWidth().height(MedidasDeLaRepeticion.ALTO_DE_LA_BARRA)) {
        Text(texto, color = MaterialTheme.colores.atenuado, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * La pista: el buffer entero a lo ancho, lo grabado en segmentos, el fragmento con sus manijas,
 * las marcas y la cabeza. Los toques y arrastres los lleva [manejadorDeLaPista].
 */
@Composable
private fun PistaDeLaRepeticion(
    repeticion: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alArrastrar: (Boolean) -> Unit,
) {
    // The pointerInput below restarts only when the pixel sizes change, so the gesture handler
    // reads state and callbacks through these holders; without them, a running gesture would keep
    // the values from when it started.
    val vigente = rememberUpdatedState(repeticion)
    val cambiar = rememberUpdatedState(alCambiar)
    val arrastrar = rememberUpdatedState(alArrastrar)
    val densidad = LocalDensity.current
    // Colours and strings are read here during composition, because the Canvas draw block and the
    // semantics lambdas are not composable and cannot call these getters.
    val grabado = MaterialTheme.colores.tinta2
    val vacio = MaterialTheme.colores.linea
    val tinta = MaterialTheme.colores.tinta
    val descripcionDelInicio = stringResource(R.string.cd_repeticion_inicio)
    val descripcionDelFin = stringResource(R.string.cd_repeticion_fin)
    val descripcionDelFragmento = stringResource(R.string.cd_repeticion_fragmento_elegido)
    val descripcionDeLaMarca = stringResource(R.string.cd_repeticion_marca)
    BoxWithConstraints(
        Modifier.fillMaxWidth().height(MedidasDeLaRepeticion.ALTO_DE_LA_BARRA + MedidasDeLaRepeticion.ALTO_DE_LA_AGUJA_ABAJO),
    ) {
        // These pixel sizes are keys of the gesture handler, so a new width or density restarts it
        // with the right scale.
        val anchoPx = with(densidad) { maxWidth.toPx() }
        val manijaPx = with(densidad) { MedidasDeLaRepeticion.ANCHO_DE_LA_MANIJA.toPx() }
        // This is half the mark width, because marks are centred on their instant, as the
        // semantics boxes below show.
        val marcaPx = with(densidad) { (MedidasDeLaRepeticion.ANCHO_DE_LA_MARCA / 2).toPx() }
        val largo = repeticion.largoDelBufferMs
        // xDe gives the same position as x inside the Canvas, but in Dp, for placing the semantics
        // boxes. Both use the constraint width, which the Canvas matches because it fills the Box.
        fun xDe(ms: Long): Dp = with(densidad) { ZonasDeLaBanda.xDelInstante(ms, largo, anchoPx).toDp() }
        // Ordering the ends with min and max means a fragment whose start lies after its end, for
        // example 12000 and 4000 ms, still draws from 4000 to 12000 with a width that is not
        // negative.
        val inicio = minOf(repeticion.fragmento.inicioMs, repeticion.fragmento.finMs)
        val fin = maxOf(repeticion.fragmento.inicioMs, repeticion.fragmento.finMs)
        Canvas(
            Modifier
                .fillMaxSize()
                .pointerInput(anchoPx, manijaPx, marcaPx, block = manejadorDeLaPista(manijaPx, anchoPx, marcaPx, vigente, cambiar, arrastrar)),
        ) {
            // The tick row is centred vertically in the bar, (ALTO_DE_LA_BARRA - ALTO_DEL_TICK) /
            // 2 from the top. The extra height below the bar is left for the needle.
            val arribaDeLaBarra = ((MedidasDeLaRepeticion.ALTO_DE_LA_BARRA - MedidasDeLaRepeticion.ALTO_DEL_TICK) / 2).toPx()
            val altoDelTick = MedidasDeLaRepeticion.ALTO_DEL_TICK.toPx()
            val radio = CornerRadius(MedidasDeLaRepeticion.RADIO_DE_LA_BARRA.toPx())
            fun x(ms: Long) = ZonasDeLaBanda.xDelInstante(ms, largo, size.width)
            // Lo que guarda el buffer, en segmentos: lo grabado en tinta, lo que falta apagado.
            var desde = 0L
            // Cuts the buffer into 10 s slices starting at zero. A 25000 ms buffer gives 0–10000,
            // 10000–20000 and 20000–25000, with the last slice clipped by minOf. When largo is
            // zero or less, the loop draws nothing.
            while (desde < largo) {
                val hasta = minOf(desde + LARGO_DEL_SEGMENTO_MS, largo)
                // A slice counts as recorded if it overlaps disponible at all, even partly. The
                // comparisons are strict, so a slice that only touches an end of the range (hasta
                // equal to disponible.first) stays dim.
                val hayAlgo = hasta > repeticion.disponible.first && desde < repeticion.disponible.last
                // Each slice is inset 1 px on each side, leaving a 2 px gap between slices. Its
                // width is kept at 1 px or more, so a very short last slice still shows.
                drawRoundRect(
                    if (hayAlgo) grabado else vacio,
                    topLeft = Offset(x(desde) + 1f, arribaDeLaBarra),
                    size = Size((x(hasta) - x(desde) - 2f).coerceAtLeast(1f), altoDelTick),
                    cornerRadius = radio,
                )
                desde = hasta
            }
            // El fragmento elegido y sus dos manijas.
            val arribaDeLaSeleccion = ((MedidasDeLaRepeticion.ALTO_DE_LA_BARRA - MedidasDeLaRepeticion.ALTO_DE_LA_SELECCION) / 2).toPx()
            val altoDeLaSeleccion = MedidasDeLaRepeticion.ALTO_DE_LA_SELECCION.toPx()
            // The same rectangle is drawn twice: first the fill at 35% alpha, then the 2 dp
            // outline in the full accent on top of it.
            drawRoundRect(
                Acento.repeticion.copy(alpha = 0.35f),
                topLeft = Offset(x(inicio), arribaDeLaSeleccion),
                size = Size(x(fin) - x(inicio), altoDeLaSeleccion),
                cornerRadius = CornerRadius(MedidasDeLaRepeticion.RADIO_DE_LA_LINEA.toPx()),
            )
            drawRoundRect(
                Acento.repeticion,
                topLeft = Offset(x(inicio), arribaDeLaSeleccion),
                size = Size(x(fin) - x(inicio), altoDeLaSeleccion),
                cornerRadius = CornerRadius(MedidasDeLaRepeticion.RADIO_DE_LA_LINEA.toPx()),
                style = Stroke(2.dp.toPx()),
            )
            val manija = MedidasDeLaRepeticion.ANCHO_DE_LA_MANIJA.toPx()
            // Both handles are shifted left by half their width so they centre on the fragment's
            // ends, matching the handle semantics boxes below.
            listOf(x(inicio) - manija / 2f, x(fin) - manija / 2f).forEach { izquierda ->
                drawRoundRect(
                    Acento.repeticion,
                    topLeft = Offset(izquierda, arribaDeLaSeleccion),
                    size = Size(manija, altoDeLaSeleccion),
                    cornerRadius = radio,
                )
            }
            // Las marcas de las jugadas, como rayas sobre la pista.
            repeticion.marcas.filter { it.enMs in repeticion.disponible }.forEach { m ->
                drawLine(tinta, Offset(x(m.enMs), 0f), Offset(x(m.enMs), arribaDeLaBarra), strokeWidth = 2.dp.toPx())
            }
            // La aguja de la cabeza: un punto arriba y la línea hasta abajo de la barra.
            val xDeLaCabeza = x(repeticion.cabezaMs)
            // The needle runs from ARRIBA_DE_LA_AGUJA to the bottom of the canvas, through the
            // extra ALTO_DE_LA_AGUJA_ABAJO below the bar. It is drawn last so it sits over the
            // fragment and the marks.
            val arribaDeLaAguja = MedidasDeLaRepeticion.ARRIBA_DE_LA_AGUJA.toPx()
            drawLine(
                tinta,
                Offset(xDeLaCabeza, arribaDeLaAguja),
                Offset(xDeLaCabeza, size.height),
                strokeWidth = 2.dp.toPx(),
            )
            // The dot is centred on the needle's top end, with a radius of half
            // DIAMETRO_DEL_PUNTO_DE_LA_AGUJA.
            drawCircle(tinta, MedidasDeLaRepeticion.DIAMETRO_DEL_PUNTO_DE_LA_AGUJA.toPx() / 2f, Offset(xDeLaCabeza, arribaDeLaAguja))
        }
        // Los nombres de las manijas, del fragmento y de las marcas, para el lector de pantalla.
        Box(
            Modifier.offset(x = xDe(inicio)).width((xDe(fin) - xDe(inicio)).coerceAtLeast(0.dp)).height(MedidasDeLaRepeticion.ALTO_DE_LA_BARRA)
                .semantics { contentDescription = descripcionDelFragmento },
        )
        // Each handle box covers the same area as its drawn handle, shifted left by half
        // ANCHO_DE_LA_MANIJA, so screen-reader focus lands where the handle is seen.
        Box(
            Modifier.offset(x = xDe(inicio) - MedidasDeLaRepeticion.ANCHO_DE_LA_MANIJA / 2).size(MedidasDeLaRepeticion.ANCHO_DE_LA_MANIJA, MedidasDeLaRepeticion.ALTO_DE_LA_BARRA)
                .semantics { contentDescription = descripcionDelInicio },
        )
        Box(
            Modifier.offset(x = xDe(fin) - MedidasDeLaRepeticion.ANCHO_DE_LA_MANIJA / 2).size(MedidasDeLaRepeticion.ANCHO_DE_LA_MANIJA, MedidasDeLaRepeticion.ALTO_DE_LA_BARRA)
                .semantics { contentDescription = descripcionDelFin },
        )
        // Only marks inside disponible get a box, the same filter used for the drawn lines, so the
        // reader announces exactly the visible marks.
        repeticion.marcas.filter { it.enMs in repeticion.disponible }.forEach { m ->
            Box(
                Modifier.offset(x = xDe(m.enMs) - MedidasDeLaRepeticion.ANCHO_DE_LA_MARCA / 2)
                    .size(MedidasDeLaRepeticion.ANCHO_DE_LA_MARCA, MedidasDeLaRepeticion.ALTO_DE_LA_MARCA)
                    .semantics {
                        role = Role.Button
                        contentDescription = descripcionDeLaMarca
                        // Returning true reports the accessibility click as handled. The action
                        // goes through the same alElegirUnaMarca as the mark chips.
                        onClick { alCambiar(repeticion.alElegirUnaMarca(m.enMs)); true }
                    },
            )
        }
    }
}

/** Las duraciones del fragmento: la elegida resaltada; tocar otra lo rehace de ese largo. */
@Composable
private fun RowScope.DuracionesDelFragmento(
    repeticion: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
) {
    val descripcion = stringResource(R.string.cd_repeticion_duracion)
    // A chip is highlighted when the fragment length equals its seconds times 1000; largoMs 15000
    // lights the 15 chip. A length other than 5, 10, 15 or 30 s leaves no chip highlighted.
    DURACIONES.forEach { segundos ->
        ChipDeLaLinea(
            texto = GestoDelTiempo.texto(segundos),
            descripcion = "$descripcion ${GestoDelTiempo.texto(segundos)}",
            elegido = repeticion.fragmento.largoMs == segundos * 1_000L,
            alTocar = { alCambiar(repeticion.alElegirDuracion(segundos)) },
            modificador = Modifier.weight(1f),
        )
    }
}

/** Las marcas que quedaron en lo grabado, las más nuevas primero: tocar una salta a ella. */
@Composable
private fun RowScope.MarcasParaSaltar(
    repeticion: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
) {
    // Keeps the marks inside disponible, newest first, and at most MARCAS_A_LA_VISTA of them. With
    // marks at 20000, 50000 and 90000 all available, the chips show 90000 and then 50000.
    val marcas = repeticion.marcas.filter { it.enMs in repeticion.disponible }
        .sortedByDescending { it.enMs }.take(MARCAS_A_LA_VISTA)
    // A mark's age is measured from disponible.last, the newest recorded instant, not from the
    // clock. With last at 120000 and a mark at 40000, the age is 80000 ms, shown as 1 min 20 s.
    marcas.forEach { marca ->
        val texto = "${stringResource(nombreDeLaMarca(marca.tipo))} · " +
            haceCuanto(repeticion.disponible.last - marca.enMs)
        // A mark chip is highlighted only when marcaElegidaMs equals its instant exactly. The same
        // text serves as both label and description.
        ChipDeLaLinea(
            texto = texto,
            descripcion = texto,
            elegido = repeticion.marcaElegidaMs == marca.enMs,
            alTocar = { alCambiar(repeticion.alElegirUnaMarca(marca.enMs)) },
            modificador = Modifier.weight(1.5f),
        )
    }
}

/** Un chip de la línea: el texto centrado, resaltado en tinta si es el elegido. */
@Composable
private fun ChipDeLaLinea(
    texto: String,
    descripcion: String,
    elegido: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier,
) {
    // A selected chip uses a tinta fill with no border and sobreTinta text; an unselected one uses
    // elevada with a linea2 border and tinta text.
    Box(
        modificador
            .height(MedidasDeLaRepeticion.ALTO_DE_LA_DURACION)
            .cromo(
                MaterialTheme.shapes.small,
                if (elegido) MaterialTheme.colores.tinta else MaterialTheme.colores.elevada,
                if (elegido) null else MaterialTheme.colores.linea2,
            )
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // mergeDescendants folds the inner Text into this node, so the reader announces a
                // single button with descripcion and its selected state.
                role = Role.Button
                contentDescription = descripcion
                selected = elegido
            }
            .padding(horizontal = Espacio.xs),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            texto,
            color = if (elegido) MaterialTheme.colores.sobreTinta else MaterialTheme.colores.tinta,
            style = Tipo.chipDeDuracion,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The when lists every TipoDeMarca with no else branch, so adding a new type fails to compile
 * until it gets a string here.
 */
private fun nombreDeLaMarca(tipo: TipoDeMarca): Int = when (tipo) {
    TipoDeMarca.GOL -> R.string.repeticion_marca_gol
}

/** Cuánto hace, dicho corto: "Ahora", "Hace 30 s", "Hace 2 min", "Hace 1 min 20 s". */
@Composable
private fun haceCuanto(ms: Long): String {
    // Truncates to whole seconds and clamps negatives to zero, so anything under 1000 ms, or a
    // mark after disponible.last, reads as now.
    val segundos = (ms / 1_000L).toInt().coerceAtLeast(0)
    return when {
        segundos == 0 -> stringResource(R.string.repeticion_ahora)
        segundos < 60 -> stringResource(R.string.repeticion_hace_segundos, segundos)
        // Whole minutes drop the seconds: 120 s gives 2 min, while 125 s falls to the next branch
        // and gives 2 min 5 s.
        segundos % 60 == 0 -> stringResource(R.string.repeticion_hace_minutos, segundos / 60)
        else -> stringResource(R.string.repeticion_hace_minutos_y_segundos, segundos / 60, segundos % 60)
    }
}
