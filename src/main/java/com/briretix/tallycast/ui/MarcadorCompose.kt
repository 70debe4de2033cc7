package com.briretix.tallycast.ui

import android.graphics.Bitmap

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.briretix.tallycast.core.Bases
import com.briretix.tallycast.core.ContenidoDelMarcador
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.EmDelLado
import com.briretix.tallycast.core.EncajeDelMarcador
import com.briretix.tallycast.core.EstiloMarcador
import com.briretix.tallycast.core.LugarEnElCuadro
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.NombresDelMarcador
import com.briretix.tallycast.ui.theme.CromoAlAire
import com.briretix.tallycast.ui.theme.MarcadorAlAire
import com.briretix.tallycast.ui.theme.dibujarElGlifoDelEscudo

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * El Escudo dibujado con Compose. Hay dos tratamientos:
 *
 *  - **Estándar** ([disco] = `true`, por defecto): el logo o el glifo sobre un **disco** de
 *    [CromoAlAire.discoDelEscudo].
 *  - **Sin disco** ([disco] = `false`): solo el logo o el glifo, pintado con [colorDelGlifo].
 *
 * Si hay [logo], se dibuja centrado dentro del anillo conservando su proporción; si no, se pinta el
 * glifo vectorial con [DrawScope.dibujarElGlifoDelEscudo]. Encima de todo va el anillo, si lo hay.
 *
 * @param disco dibuja el disco de fondo. `false` ⇒ solo el logo o el glifo.
 * @param colorDelGlifo el color de la silueta del glifo. Por defecto [CromoAlAire.glifoDelEscudo].
 * @param alfa opacidad global. Por defecto `1`.
 * @param ancho el ancho de la caja del marcador. Por defecto [lado].
 * @param alto el alto de la caja del marcador. Por defecto [lado].
 */
fun DrawScope.dibujarEscudo(
    centro: Offset,
    lado: Float,
    anillo: Float,
    colorAnillo: Color?,
    logo: Bitmap?,
    disco: Boolean = true,
    colorDelGlifo: Color = CromoAlAire.glifoDelEscudo,
    alfa: Float = 1f,
    ancho: Float = lado,
    alto: Float = lado,
) {
    // A zero or negative side draws nothing: no disc, logo, glyph or ring.
    if (lado <= 0f) return
    // The smaller side sets the radius so the circle fits the box; a 120×80 box gives radius 40.
    val radio = min(ancho, alto) / 2f

    // 1) El disco de fondo, bajo el logo o el glifo. Se omite con [disco] = false.
    if (disco) {
        // The global alpha multiplies the disc's own alpha: a disc alpha of 0.5 with alfa 0.5
        // paints at 0.25.
        drawCircle(CromoAlAire.discoDelEscudo.copy(alpha = CromoAlAire.discoDelEscudo.alpha * alfa), radio, centro)
    }

    // 2) El logo SUSTITUYE al glifo: centrado y dentro del anillo, sin recortar.
    //    Si no hay logo, vuelve el glifo vectorial.
    val interior = (radio - anillo).coerceAtLeast(1f)
    if (logo != null) {
        // El logo se escala DENTRO del interior (descontando el anillo).
        val cajaAncho = (ancho * interior / radio).toInt()
        val cajaAlto = (alto * interior / radio).toInt()
        val logoEnLaCaja = cajaDelLogo(logo.width, logo.height, cajaAncho, cajaAlto)
        // An empty logo or box comes back as a zero rect, and then nothing is drawn.
        if (logoEnLaCaja.ancho > 0 && logoEnLaCaja.alto > 0) {
            val img = logo.asImageBitmap()
            // logoEnLaCaja.x and logoEnLaCaja.y are offsets from the top-left of a box that is centred
            // on centro.
            val x0 = (centro.x - cajaAncho / 2f + logoEnLaCaja.x).roundToInt()
            val y0 = (centro.y - cajaAlto / 2f + logoEnLaCaja.y).roundToInt()
            drawImage(img, dstOffset = IntOffset(x0, y0), dstSize = IntSize(logoEnLaCaja.ancho, logoEnLaCaja.alto), alpha = alfa, filterQuality = FilterQuality.Medium)
        }
    } else {
        // Sin logo: el glifo vectorial, a la mitad del lado.
        dibujarElGlifoDelEscudo(centro, lado * 0.5f, colorDelGlifo, alfa)
    }

    // 3) El anillo, sobre todo lo demás (logo o glifo), dibujado sobre el borde del interior.
    if (anillo > 0f && colorAnillo != null) {
        // A stroke straddles its path, so the path sits half a ring inside the radius. With radius
        // 50 and ring 10 it runs at 45 and covers 40 to 50, exactly the border of the interior.
        drawCircle(colorAnillo, (radio - anillo / 2f).coerceAtLeast(0.5f), centro, style = Stroke(anillo))
    }
}

/**
 * Dónde cae y de qué tamaño la caja del logo dentro del disco, conservando su proporción nativa
 * (contain).
 */
private fun cajaDelLogo(anchoLogo: Int, altoLogo: Int, anchoCaja: Int, altoCaja: Int): IntRectDelLogo {
    // A non-positive logo or box size yields a zero rect, which the caller skips.
    if (anchoLogo <= 0 || altoLogo <= 0 || anchoCaja <= 0 || altoCaja <= 0) return IntRectDelLogo(0, 0, 0, 0)
    // The smaller ratio lets the whole logo fit (contain). A 200×100 logo in 80×80 gives scale
    // 0.4, size 80×40 and offset (0, 20).
    val escala = minOf(anchoCaja.toFloat() / anchoLogo, altoCaja.toFloat() / altoLogo)
    // At least one pixel, so a very thin logo does not round to zero.
    val w = (anchoLogo * escala).roundToInt().coerceAtLeast(1)
    val h = (altoLogo * escala).roundToInt().coerceAtLeast(1)
    return IntRectDelLogo((anchoCaja - w) / 2, (altoCaja - h) / 2, w, h)
}

/** El nombre que se muestra de un equipo: el corto (o sus tres primeras letras), el completo o ninguno. */
internal fun nombreDelEquipo(nombres: NombresDelMarcador, completo: String, equipo: EquipoAlAire?): String =
    when (nombres) {
        NombresDelMarcador.CORTO -> equipo?.nombreCorto?.takeIf { it.isNotBlank() } ?: completo.trim().take(3).uppercase()
        NombresDelMarcador.COMPLETO -> completo
        NombresDelMarcador.NINGUNO -> ""
    }

/**
 * El marcador al aire: lo dispone en celdas a su tamaño natural (la letra de [MarcadorAlAire.LETRA]
 * píxeles), lo encaja en la caja que le da [EncajeDelMarcador] y lo pinta ahí, escalado.
 *
 * En béisbol el visitante va primero. Barra y Esquina ponen los lados en una fila, con el
 * resultado en medio; el Compacto los apila. Los datos del lado (reloj y periodo; en béisbol
 * entrada, bases y cuenta) van en el bloque de la Barra y del Compacto, o en la fila del tiempo
 * de la Esquina.
 */
object MarcadorCompose {
    /** El marcador natural se mide sin densidad: un sp es un píxel. */
    private val NATURAL = Density(1f)

    /** Un dato del lado: su pieza, su texto y su ancho en em. */
    private class Dato(val pieza: Pieza, val texto: String, val em: Float)

    /** Un lado del marcador: su pieza (LOCAL o VISITANTE), su nombre y sus goles. */
    private class Lado(val pieza: Pieza, val nombre: String, val goles: String)

    /**
     * La caja donde se dibuja el marcador, en fracciones del lienzo de
     * [anchoDelLienzo] × [altoDelLienzo] píxeles.
     */
    fun lugarDibujado(
        medidor: TextMeasurer,
        marcador: Marcador,
        datos: DatosMarcador,
        equipos: EquiposDelMarcador,
        anchoDelLienzo: Int,
        altoDelLienzo: Int,
        deporte: Deporte,
    ): LugarEnElCuadro {
        val w = anchoDelLienzo.coerceAtLeast(1).toFloat()
        val h = altoDelLienzo.coerceAtLeast(1).toFloat()
        val r = enElLienzo(disponer(medidor, marcador, datos, equipos, deporte), marcador, datos, equipos, deporte, w, h)
        return LugarEnElCuadro(r.left / w, r.top / h, r.width / w, r.height / h)
    }

    /** Pinta el marcador en su caja del lienzo. */
    internal fun DrawScope.dibujarElMarcador(
        medidor: TextMeasurer,
        marcador: Marcador,
        datos: DatosMarcador,
        equipos: EquiposDelMarcador,
        deporte: Deporte,
    ) {
        val dispuesto = disponer(medidor, marcador, datos, equipos, deporte)
        if (dispuesto.ancho <= 0 || dispuesto.alto <= 0) return
        val r = enElLienzo(dispuesto, marcador, datos, equipos, deporte, size.width, size.height)
        val escala = r.width / dispuesto.ancho
        translate(r.left, r.top) {
            scale(escala, escala, Offset.Zero) { pintar(dispuesto, medidor, marcador, datos, equipos) }
        }
    }

    /** El rectángulo del lienzo donde cae el marcador dispuesto: su tamaño natural encajado en la caja. */
    private fun enElLienzo(
        dispuesto: MarcadorDispuesto,
        marcador: Marcador,
        datos: DatosMarcador,
        equipos: EquiposDelMarcador,
        deporte: Deporte,
        ancho: Float,
        alto: Float,
    ): Rect {
        val beisbol = deporte == Deporte.BEISBOL
        val (primero, segundo) = lados(marcador, datos, equipos, beisbol)
        val contenido = ContenidoDelMarcador(
            primero.nombre.length, marcador.escudos,
            segundo.nombre.length, marcador.escudos,
            datosDelLado(marcador, datos, beisbol).map { it.em },
        )
        val caja = EncajeDelMarcador.caja(marcador.estilo, marcador.lugar, ancho, alto, contenido, beisbol)
        val encaje = EncajeDelMarcador.en(dispuesto.ancho, dispuesto.alto, caja.ancho.roundToInt(), caja.alto.roundToInt())
        return Rect(Offset(caja.x + encaje.x, caja.y + encaje.y), Size(encaje.ancho.toFloat(), encaje.alto.toFloat()))
    }

    private fun lados(marcador: Marcador, datos: DatosMarcador, equipos: EquiposDelMarcador, beisbol: Boolean): Pair<Lado, Lado> {
        val local = Lado(Pieza.LOCAL, nombreDelEquipo(marcador.nombres, datos.local, equipos.local), datos.golLocal)
        val visitante = Lado(Pieza.VISITANTE, nombreDelEquipo(marcador.nombres, datos.visitante, equipos.visitante), datos.golVisitante)
        return if (beisbol) visitante to local else local to visitante
    }

    private fun datosDelLado(marcador: Marcador, datos: DatosMarcador, beisbol: Boolean): List<Dato> =
        if (beisbol) {
            listOfNotNull(
                Dato(Pieza.PERIODO, datos.periodoDeLaEntrada, EmDelLado.ENTRADA_DEL_BEISBOL).takeIf { marcador.periodo },
                Dato(Pieza.BASES, "", EmDelLado.BASES).takeIf { marcador.bases },
                Dato(Pieza.CUENTA, datos.cuenta, EmDelLado.CUENTA).takeIf { marcador.cuenta },
            )
        } else {
            listOfNotNull(
                Dato(Pieza.MINUTO, datos.relojDeLaBarra, EmDelLado.RELOJ).takeIf { marcador.reloj },
                Dato(Pieza.PERIODO, datos.periodo, EmDelLado.PERIODO).takeIf { marcador.periodo },
            )
        }

    /** Una cota del tema en píxeles del marcador natural (un dp es un píxel). */
    private fun px(cota: Dp): Int = cota.value.roundToInt()

    private fun medir(medidor: TextMeasurer, texto: String, estilo: TextStyle) =
        medidor.measure(AnnotatedString(texto), estilo, softWrap = false, maxLines = 1, density = NATURAL)

    /** El marcador en celdas, a su tamaño natural. */
    internal fun disponer(
        medidor: TextMeasurer,
        marcador: Marcador,
        datos: DatosMarcador,
        equipos: EquiposDelMarcador,
        deporte: Deporte,
    ): MarcadorDispuesto {
        val beisbol = deporte == Deporte.BEISBOL
        val (primero, segundo) = lados(marcador, datos, equipos, beisbol)
        val lista = datosDelLado(marcador, datos, beisbol)
        val celdas = ArrayList<CeldaDibujada>()
        fun celda(pieza: Pieza, texto: String, x: Int, y: Int, ancho: Int, alto: Int, letra: Float = 0f): Int {
            // Las bases se dibujan en un rectángulo propio, a la letra de su bloque.
            val bases = if (pieza == Pieza.BASES) (ancho * MarcadorAlAire.fraccionAncho).roundToInt() to
                (letra * MarcadorAlAire.ALTO_DEL_DIAMANTE).roundToInt() else 0 to 0
            celdas += CeldaDibujada(pieza, texto, x, y, ancho, alto, bases.first, bases.second)
            return x + ancho
        }
        // Los datos en fila desde x, centrados en la fila de ancho dado.
        fun enFila(x: Int, y: Int, ancho: Int, alto: Int, letra: Float, aire: Float) {
            val total = lista.sumOf { (it.em * letra).roundToInt() } + ((lista.size - 1) * aire * letra).roundToInt()
            var xi = x + (ancho - total) / 2
            for (d in lista) xi = celda(d.pieza, d.texto, xi, y, (d.em * letra).roundToInt(), alto, letra) + (aire * letra).roundToInt()
        }
        val escudo = if (marcador.escudos) px(MarcadorAlAire.ladoEscudo) + px(MarcadorAlAire.separacionEscudo) else 0
        fun anchoDelNombre(l: Lado) = escudo + medir(medidor, l.nombre, MarcadorAlAire.nombre).size.width + 2 * px(MarcadorAlAire.rellenoCelda)
        val relleno = 2 * px(MarcadorAlAire.rellenoDelLado)
        return when (marcador.estilo) {
            EstiloMarcador.COMPACTO -> {
                val renglon = px(MarcadorAlAire.altoRenglonCompacto)
                val nombre = maxOf(anchoDelNombre(primero), anchoDelNombre(segundo))
                listOf(primero, segundo).forEachIndexed { i, lado ->
                    var x = celda(Pieza.BARRA, "", 0, i * renglon, px(MarcadorAlAire.barraDeColorCompacto), renglon)
                    x = celda(lado.pieza, lado.nombre, x, i * renglon, nombre, renglon)
                    celda(Pieza.RESULTADO, lado.goles, x, i * renglon, px(MarcadorAlAire.anchoResultado), renglon)
                }
                var ancho = px(MarcadorAlAire.barraDeColorCompacto) + nombre + px(MarcadorAlAire.anchoResultado)
                if (lista.isNotEmpty()) {
                    val letra = MarcadorAlAire.ladoCompacto.fontSize.value
                    val columna = (lista.maxOf { it.em } * letra).roundToInt()
                    celda(Pieza.HUECO, "", ancho, 0, columna + relleno, 2 * renglon)
                    lista.forEachIndexed { i, d ->
                        celda(d.pieza, d.texto, ancho + relleno / 2, i * 2 * renglon / lista.size, columna, 2 * renglon / lista.size, letra)
                    }
                    ancho += columna + relleno
                }
                MarcadorDispuesto(ancho, 2 * renglon, celdas)
            }
            EstiloMarcador.BARRA, EstiloMarcador.ESQUINA -> {
                val barra = marcador.estilo == EstiloMarcador.BARRA
                val alto = px(if (barra) MarcadorAlAire.altoCelda else MarcadorAlAire.altoFilaEsquina)
                var x = celda(Pieza.BARRA, "", 0, 0, px(MarcadorAlAire.barraDeColor), alto)
                x = celda(primero.pieza, primero.nombre, x, 0, anchoDelNombre(primero), alto)
                val resultado = x
                x = celda(Pieza.RESULTADO, primero.goles, x, 0, px(MarcadorAlAire.anchoResultado), alto)
                x = celda(Pieza.RESULTADO, segundo.goles, x, 0, px(MarcadorAlAire.anchoResultado), alto)
                // El separador, centrado entre los dos resultados.
                val separador = px(MarcadorAlAire.separadorAncho) to px(MarcadorAlAire.separadorAlto)
                celda(
                    Pieza.SEPARADOR, "", resultado + px(MarcadorAlAire.anchoResultado) - separador.first / 2,
                    (alto - separador.second) / 2, separador.first, separador.second,
                )
                x = celda(segundo.pieza, segundo.nombre, x, 0, anchoDelNombre(segundo), alto)
                x = celda(Pieza.BARRA, "", x, 0, px(MarcadorAlAire.barraDeColor), alto)
                when {
                    lista.isEmpty() -> MarcadorDispuesto(x, alto, celdas)
                    barra -> {
                        val letra = MarcadorAlAire.ladoBarra.fontSize.value
                        val bloque = (lista.sumOf { (it.em * letra).roundToInt() } + (lista.size - 1) * MarcadorAlAire.AIRE_ENTRE_DATOS * letra).roundToInt() + relleno
                        celda(Pieza.HUECO, "", x, 0, bloque, alto)
                        enFila(x, 0, bloque, alto, letra, MarcadorAlAire.AIRE_ENTRE_DATOS)
                        MarcadorDispuesto(x + bloque, alto, celdas)
                    }
                    else -> {
                        // La Esquina no tiene bloque: sus datos van en la fila del tiempo, debajo.
                        val tiempo = px(MarcadorAlAire.altoFilaTiempoEsquina)
                        celda(Pieza.HUECO, "", 0, alto, x, tiempo)
                        enFila(0, alto, x, tiempo, MarcadorAlAire.ladoEsquina.fontSize.value, MarcadorAlAire.AIRE_ENTRE_DATOS)
                        MarcadorDispuesto(x, alto + tiempo, celdas)
                    }
                }
            }
        }
    }

    /** Pinta las celdas del marcador dispuesto, a su tamaño natural. */
    private fun DrawScope.pintar(
        d: MarcadorDispuesto,
        medidor: TextMeasurer,
        marcador: Marcador,
        datos: DatosMarcador,
        equipos: EquiposDelMarcador,
    ) {
        val lado = when (marcador.estilo) {
            EstiloMarcador.BARRA -> MarcadorAlAire.ladoBarra
            EstiloMarcador.COMPACTO -> MarcadorAlAire.ladoCompacto
            EstiloMarcador.ESQUINA -> MarcadorAlAire.ladoEsquina
        }
        drawRoundRect(MarcadorAlAire.fondoBarra, size = Size(d.ancho.toFloat(), d.alto.toFloat()), cornerRadius = CornerRadius(px(MarcadorAlAire.radio).toFloat()))
        fun equipoDe(pieza: Pieza) = if (pieza == Pieza.LOCAL) equipos.local else equipos.visitante
        // Centrado en la celda, salvo que se dé su [x].
        fun texto(c: CeldaDibujada, texto: String, estilo: TextStyle, color: Color, x: Float? = null) {
            val medido = medir(medidor, texto, estilo)
            drawText(medido, color, Offset(x ?: (c.x + (c.ancho - medido.size.width) / 2f), c.y + (c.alto - medido.size.height) / 2f))
        }
        for (c in d.celdas) {
            val arriba = Offset(c.x.toFloat(), c.y.toFloat())
            val tamano = Size(c.ancho.toFloat(), c.alto.toFloat())
            when (c.pieza) {
                // La franja toma el color del equipo del nombre más cercano en su renglón.
                Pieza.BARRA -> {
                    val nombre = d.celdas.filter { it.y == c.y && (it.pieza == Pieza.LOCAL || it.pieza == Pieza.VISITANTE) }
                        .minByOrNull { abs(it.x - c.x) }
                    drawRect(colorDelEquipo(nombre?.let { equipoDe(it.pieza) }), arriba, tamano)
                }
                Pieza.LOCAL, Pieza.VISITANTE -> {
                    // Con el resultado a su izquierda, el escudo va afuera, a la derecha.
                    val aLaDerecha = d.celdas.any { it.pieza == Pieza.RESULTADO && it.y == c.y && it.x < c.x }
                    val relleno = px(MarcadorAlAire.rellenoCelda)
                    val ladoDelEscudo = px(MarcadorAlAire.ladoEscudo)
                    val escudo = if (marcador.escudos) ladoDelEscudo + px(MarcadorAlAire.separacionEscudo) else 0
                    if (marcador.escudos) {
                        val centroX = if (aLaDerecha) c.derecha - relleno - ladoDelEscudo / 2f else c.x + relleno + ladoDelEscudo / 2f
                        dibujarEscudo(
                            Offset(centroX, c.y + c.alto / 2f), ladoDelEscudo.toFloat(), 0f, null, equipoDe(c.pieza)?.logo,
                            disco = false, colorDelGlifo = MarcadorAlAire.glifoSobreLaBarra,
                        )
                    }
                    texto(c, c.texto, MarcadorAlAire.nombre, Color.White, (c.x + relleno + if (aLaDerecha) 0 else escudo).toFloat())
                }
                Pieza.RESULTADO -> {
                    drawRect(MarcadorAlAire.fondoResultado, arriba, tamano)
                    texto(c, c.texto, MarcadorAlAire.resultado, MarcadorAlAire.colorResultado)
                }
                Pieza.SEPARADOR -> drawRect(MarcadorAlAire.separadorDelResultado, arriba, tamano)
                Pieza.HUECO -> drawRect(MarcadorAlAire.fondoTiempo, arriba, tamano)
                Pieza.MINUTO, Pieza.CUENTA -> texto(c, c.texto, lado, MarcadorAlAire.colorTiempo)
                Pieza.PERIODO -> texto(c, c.texto, lado, MarcadorAlAire.colorPeriodo)
                Pieza.BASES -> dibujarLasBases(c, datos.bases, datos.outs)
            }
        }
    }

    /**
     * El diamante de las bases (llenas en amarillo, vacías en contorno blanco) y, debajo, los
     * tres outs (los hechos, en rojo).
     */
    private fun DrawScope.dibujarLasBases(c: CeldaDibujada, bases: Bases, outs: Int) {
        val letra = c.basesAlto / MarcadorAlAire.ALTO_DEL_DIAMANTE
        val punto = minOf(MarcadorAlAire.PUNTO_DE_OUT * letra, c.alto * 0.16f)
        val alto = minOf(c.basesAlto.toFloat(), c.alto * 0.72f - punto)
        val centro = Offset(c.x + c.ancho / 2f, c.y + (c.alto - alto - punto * 1.5f) / 2f + alto / 2f)
        // Cada base es un rombo de semidiagonal r; la segunda arriba, la primera y la tercera a los lados.
        val r = minOf(c.basesAncho / 4f, alto / 2f)
        listOf(Offset(r * 2f, r / 2f) to bases.primera, Offset(0f, -r / 2f) to bases.segunda, Offset(-r * 2f, r / 2f) to bases.tercera)
            .forEach { (donde, ocupada) ->
                val m = centro + donde
                val s = r * MarcadorAlAire.TRAZO_DE_LA_BASE
                val rombo = Path().apply {
                    moveTo(m.x, m.y - s); lineTo(m.x + s, m.y); lineTo(m.x, m.y + s); lineTo(m.x - s, m.y); close()
                }
                if (ocupada) drawPath(rombo, MarcadorAlAire.baseOcupada)
                else drawPath(rombo, MarcadorAlAire.baseVacia, style = Stroke(s * 0.25f))
            }
        val y = centro.y + alto / 2f + punto
        for (i in 0..2) {
            val x = centro.x + (i - 1) * punto * (1f + MarcadorAlAire.SEPARACION_DE_OUTS * 4f)
            drawCircle(if (i < outs) MarcadorAlAire.colorDelOutHecho else MarcadorAlAire.colorDelOut, punto / 2f, Offset(x, y))
        }
    }
}
