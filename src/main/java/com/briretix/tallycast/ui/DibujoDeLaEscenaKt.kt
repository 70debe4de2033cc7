package com.briretix.tallycast.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.briretix.tallycast.core.Carrusel
import com.briretix.tallycast.core.ColorDeTexto
import com.briretix.tallycast.core.DisposicionDeLosEquipos
import com.briretix.tallycast.core.Encuadre
import com.briretix.tallycast.core.EncuadreDeLaImagen
import com.briretix.tallycast.core.Equipos
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.Fondo
import com.briretix.tallycast.core.Imagen
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.OverlayTemplate
import com.briretix.tallycast.core.PasoDelCarrusel
import com.briretix.tallycast.core.TamanoDeTexto
import com.briretix.tallycast.core.Texto
import com.briretix.tallycast.ui.theme.FamiliaCondensada
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Las imágenes de los medios por nombre, decodificadas a 720×720. Las que no se
 * pueden leer se saltan.
 */
private suspend fun cargarMedios(
    nombres: List<String>,
    medios: MediosDelCarrusel,
): Map<String, ImageBitmap> = nombres
    .mapNotNull { nombre ->
        medios.decodificar(nombre, 720, 720)?.let { nombre to it.asImageBitmap() }
    }
    .toMap()

/**
 * La escena dibujada en una vista previa (editor, biblioteca, estudio), con las mismas funciones
 * que pintan el aire. Los medios se leen fuera del hilo principal; hasta entonces no se dibujan.
 */
@Composable
fun EscenaDibujada(
    escena: Escena,
    orientacion: Orientacion,
    datos: DatosDeLaEscena,
    medios: MediosDelCarrusel,
    modificador: Modifier = Modifier,
) {
    val medidor = rememberTextMeasurer()
    val nombres = remember(escena, orientacion) { nombresDeLosMedios(escena, orientacion) }
    val imagenes by produceState(emptyMap<String, ImageBitmap>(), nombres, medios) {
        value = withContext(Dispatchers.IO) { cargarMedios(nombres, medios) }
    }
    Canvas(modificador) { dibujarLaEscena(escena, orientacion, datos, imagenes, medidor) }
}

/** Los nombres de los medios que dibuja la escena en esa orientación: la foto del fondo, imágenes y carruseles. */
internal fun nombresDeLosMedios(escena: Escena, orientacion: Orientacion): List<String> {
    // Con cámara el fondo no se dibuja, así que su foto no se lee.
    val fondo = (escena.fondo as? Fondo.Foto)?.archivo?.takeUnless { escena.conCamara }
    val capas = escena.capas[orientacion].orEmpty().filter { it.visible }.flatMap {
        when (it) {
            is Imagen -> listOf(it.archivo)
            is Carrusel -> it.imagenes
            else -> emptyList()
        }
    }
    return (listOfNotNull(fondo) + capas).filter { it.isNotBlank() }.distinct()
}

/**
 * Pinta la escena en todo el lienzo: el fondo (salvo con cámara, que va debajo) y cada elemento
 * visible de la capa de esa orientación, en su orden, con su opacidad.
 */
internal fun DrawScope.dibujarLaEscena(
    escena: Escena,
    orientacion: Orientacion,
    datos: DatosDeLaEscena,
    imagenes: Map<String, ImageBitmap>,
    medidor: TextMeasurer,
) {
    if (!escena.conCamara) dibujarElFondo(escena.fondo, datos.equipos, imagenes)
    val variables = datos.variablesResueltas()
    for (elemento in escena.capas[orientacion].orEmpty()) {
        if (!elemento.visible || elemento.opacidad <= 0f) continue
        val l = elemento.lugar
        val caja = Rect(l.x * size.width, l.y * size.height, (l.x + l.ancho) * size.width, (l.y + l.alto) * size.height)
        conOpacidad(elemento.opacidad.coerceAtMost(1f)) {
            when (elemento) {
                is Texto -> dibujarElTexto(elemento, caja, variables, datos.equipos, medidor)
                is Imagen -> imagenes[elemento.archivo]?.let { dibujarLaImagen(it, elemento.encuadre, caja) }
                is Carrusel -> dibujarElCarrusel(elemento, caja, datos.indiceDelCarrusel, imagenes)
                is Equipos -> dibujarLosEquipos(elemento, caja, datos.datos, datos.equipos, medidor)
                is Marcador -> with(MarcadorCompose) {
                    dibujarElMarcador(medidor, elemento, datos.datos, datos.equipos, datos.deporte)
                }
            }
        }
    }
}

/** El color del equipo; el gris de la escena si no trae uno. */
internal fun colorDelEquipo(equipo: EquipoAlAire?): Color =
    Color(equipo?.colorPrincipal ?: ColoresDeLaEscena.SIN_COLOR_DE_EQUIPO)

/** Dibuja [dibujo] a través de una capa con esa opacidad; entera, directo. */
private inline fun DrawScope.conOpacidad(alfa: Float, dibujo: DrawScope.() -> Unit) {
    if (alfa >= 1f) return dibujo()
    drawIntoCanvas { it.saveLayer(size.toRect(), Paint().apply { alpha = alfa }) }
    dibujo()
    drawIntoCanvas { it.restore() }
}

/** El fondo: un color, una foto que cubre el cuadro, o el de los equipos (degradado, brillos y franja). */
private fun DrawScope.dibujarElFondo(fondo: Fondo, equipos: EquiposDelMarcador, imagenes: Map<String, ImageBitmap>) {
    when (fondo) {
        is Fondo.Color -> drawRect(Color(fondo.argb))
        is Fondo.Foto -> {
            drawRect(Brush.verticalGradient(listOf(ColoresDeLaEscena.FONDO_ARRIBA, ColoresDeLaEscena.FONDO_ABAJO)))
            imagenes[fondo.archivo]?.let { dibujarLaImagen(it, Encuadre.CUBRIR, size.toRect()) }
        }
        Fondo.Equipos -> {
            drawRect(Brush.verticalGradient(listOf(ColoresDeLaEscena.FONDO_ARRIBA, ColoresDeLaEscena.FONDO_ABAJO)))
            val colores = listOf(colorDelEquipo(equipos.local), colorDelEquipo(equipos.visitante))
            // Cada equipo brilla desde su lado, y la franja de abajo se parte en sus dos colores.
            val franja = size.height * ColoresDeLaEscena.FRACCION_DE_LA_FRANJA
            colores.forEachIndexed { i, color ->
                drawRect(
                    Brush.radialGradient(
                        listOf(color.copy(alpha = ColoresDeLaEscena.ALFA_DEL_BRILLO), Color.Transparent),
                        center = Offset(i * size.width, size.height / 2f),
                        radius = size.maxDimension * 0.6f,
                    ),
                )
                drawRect(color, Offset(i * size.width / 2f, size.height - franja), Size(size.width / 2f, franja))
            }
        }
    }
}

/** La imagen encuadrada en la caja y recortada a ella. */
private fun DrawScope.dibujarLaImagen(imagen: ImageBitmap, encuadre: Encuadre, caja: Rect) {
    val d = EncuadreDeLaImagen.destino(caja.width.roundToInt(), caja.height.roundToInt(), imagen.width, imagen.height, encuadre)
    dibujarColocada(imagen, caja, d.izquierda, d.arriba, d.ancho, d.alto)
}

/** La imagen en ([x], [y]) de la caja con ese tamaño, recortada a la caja. */
private fun DrawScope.dibujarColocada(imagen: ImageBitmap, caja: Rect, x: Float, y: Float, ancho: Float, alto: Float) {
    clipRect(caja.left, caja.top, caja.right, caja.bottom) {
        drawImage(
            imagen,
            dstOffset = IntOffset((caja.left + x).roundToInt(), (caja.top + y).roundToInt()),
            dstSize = IntSize(ancho.roundToInt(), alto.roundToInt()),
            filterQuality = FilterQuality.Medium,
        )
    }
}

/** El carrusel quieto en la imagen del índice pedido (que da la vuelta). */
private fun DrawScope.dibujarElCarrusel(carrusel: Carrusel, caja: Rect, indice: Int, imagenes: Map<String, ImageBitmap>) {
    if (carrusel.imagenes.isEmpty()) return
    val actual = indice.mod(carrusel.imagenes.size)
    val colocadas = CuadroDelCarrusel.colocaciones(
        carrusel,
        PasoDelCarrusel(actual, actual, 0f),
        caja.width.roundToInt(),
        caja.height.roundToInt(),
    ) { nombre -> imagenes[nombre]?.let { Medida(it.width, it.height) } }
    for (c in colocadas) imagenes[c.nombre]?.let { dibujarColocada(it, caja, c.x, c.y, c.ancho, c.alto) }
}

/** El estilo de los textos de la escena; el tamaño lo pone cada caja. */
private val ESTILO_DE_LA_ESCENA = TextStyle(fontFamily = FamiliaCondensada, fontWeight = FontWeight.Black)

/** Un rótulo: la plantilla resuelta, centrada en su caja; la etiqueta va en una píldora de su color. */
private fun DrawScope.dibujarElTexto(
    texto: Texto,
    caja: Rect,
    variables: Map<String, String>,
    equipos: EquiposDelMarcador,
    medidor: TextMeasurer,
) {
    val resuelto = OverlayTemplate.render(texto.texto, variables).text
    if (resuelto.isBlank()) return
    val color = when (texto.color) {
        ColorDeTexto.BLANCO -> Color.White
        ColorDeTexto.NEGRO -> Color.Black
        ColorDeTexto.AMARILLO -> ColoresDeLaEscena.AMARILLO
        ColorDeTexto.COLOR_LOCAL -> colorDelEquipo(equipos.local)
        ColorDeTexto.COLOR_VISITANTE -> colorDelEquipo(equipos.visitante)
    }
    if (texto.tamano == TamanoDeTexto.ETIQUETA) {
        drawRoundRect(color, caja.topLeft, caja.size, CornerRadius(caja.height / 2f))
        textoCentrado(medidor, resuelto, caja.height * 0.62f, caja.deflate(caja.height * 0.3f), ColoresDeLaEscena.TINTA_DE_LA_ETIQUETA)
    } else {
        textoCentrado(medidor, resuelto, caja.height * 0.7f, caja, color)
    }
}

/**
 * Un renglón de texto centrado en la caja, con la letra de [letraPx] píxeles; si no cabe a lo
 * ancho, se achica hasta caber.
 */
private fun DrawScope.textoCentrado(medidor: TextMeasurer, texto: String, letraPx: Float, caja: Rect, color: Color) {
    if (texto.isEmpty() || letraPx <= 0f || caja.width <= 0f) return
    fun medir(px: Float) = medidor.measure(
        AnnotatedString(texto),
        ESTILO_DE_LA_ESCENA.copy(fontSize = px.toSp(), lineHeight = px.toSp()),
        softWrap = false,
        maxLines = 1,
        density = this,
    )
    var medido = medir(letraPx)
    if (medido.size.width > caja.width) medido = medir(letraPx * caja.width / medido.size.width)
    drawText(medido, color, Offset(caja.center.x - medido.size.width / 2f, caja.center.y - medido.size.height / 2f))
}

/**
 * Los dos equipos con su escudo y su nombre: en fila (local a la izquierda, visitante a la
 * derecha, el resultado entre ellos) o en lista (un renglón velado por equipo, con su franja de
 * color y sus goles a la derecha).
 */
private fun DrawScope.dibujarLosEquipos(
    capa: Equipos,
    caja: Rect,
    datos: DatosMarcador,
    equipos: EquiposDelMarcador,
    medidor: TextMeasurer,
) {
    val lados = listOf(equipos.local, equipos.visitante)
    val nombres = listOf(
        nombreDelEquipo(capa.nombres, datos.local, equipos.local),
        nombreDelEquipo(capa.nombres, datos.visitante, equipos.visitante),
    )
    val goles = listOf(datos.golLocal, datos.golVisitante)
    when (capa.disposicion) {
        DisposicionDeLosEquipos.FILA -> {
            val lado = caja.height * 0.55f
            for (i in 0..1) {
                val x = caja.left + caja.width * (0.2f + 0.6f * i)
                dibujarEscudo(Offset(x, caja.top + lado / 2f), lado, lado * 0.06f, colorDelEquipo(lados[i]), lados[i]?.logo)
                val debajo = Rect(x - caja.width * 0.2f, caja.top + lado, x + caja.width * 0.2f, caja.bottom)
                textoCentrado(medidor, nombres[i], caja.height * 0.16f, debajo, Color.White)
            }
            if (capa.resultado) {
                val medio = Rect(caja.left + caja.width * 0.4f, caja.top, caja.left + caja.width * 0.6f, caja.top + lado)
                textoCentrado(medidor, "${goles[0]} ${DatosMarcador.GUION} ${goles[1]}", caja.height * 0.4f, medio, Color.White)
            }
        }
        DisposicionDeLosEquipos.LISTA -> {
            val aire = caja.height * 0.06f
            val alto = (caja.height - aire) / 2f
            for (i in 0..1) {
                val fila = Rect(caja.left, caja.top + i * (alto + aire), caja.right, caja.top + i * (alto + aire) + alto)
                val esquina = CornerRadius(alto * 0.12f)
                drawRoundRect(ColoresDeLaEscena.VELO_DEL_RENGLON, fila.topLeft, fila.size, esquina)
                drawRoundRect(ColoresDeLaEscena.BORDE_DEL_RENGLON, fila.topLeft, fila.size, esquina, Stroke(alto * 0.02f))
                drawRect(colorDelEquipo(lados[i]), fila.topLeft, Size(alto * 0.08f, alto))
                dibujarEscudo(Offset(fila.left + alto * 0.7f, fila.center.y), alto * 0.7f, alto * 0.04f, colorDelEquipo(lados[i]), lados[i]?.logo)
                val derecha = fila.right - if (capa.resultado) alto * 1.3f else alto * 0.3f
                textoCentrado(medidor, nombres[i], alto * 0.42f, Rect(fila.left + alto * 1.2f, fila.top, derecha, fila.bottom), Color.White)
                if (capa.resultado) {
                    textoCentrado(medidor, goles[i], alto * 0.55f, Rect(derecha, fila.top, fila.right - alto * 0.2f, fila.bottom), Color.White)
                }
            }
        }
    }
}
