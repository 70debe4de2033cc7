package com.briretix.tallycast.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.briretix.tallycast.core.Placa
import com.briretix.tallycast.ui.theme.BadgeAlAire
import com.briretix.tallycast.ui.theme.CromoAlAire
import com.briretix.tallycast.ui.theme.PlacaAlAire
import com.briretix.tallycast.ui.theme.EsquemaLivestudio

/**
 * Compone la placa como [Bitmap]: la escena diseñada si la hay, y si no el
 * fondo con los halos de los equipos y, en la repetición, la cortina procedural.
 */
object PlacaCompose {

    /** Opacidad del color del equipo en el centro del halo del fondo. */
    private const val HALO_DEL_FONDO = 0.45f

    /** Separador entre los nombres de los equipos en la cortina. */
    private const val SEPARADOR_DE_NOMBRES = " · "

    /**
     * Compone la placa a [ancho] × [alto] px. Con escena diseñada la dibuja
     * [DibujoDeLaEscena]; sin ella, fondo con halos y, en repetición, la cortina.
     */
    fun bitmap(
        contexto: Context,
        placa: Placa,
        ancho: Int,
        alto: Int,
        densidad: Density = Density(contexto),
        escena: EscenaAlAire = EscenaAlAire(),
    ): Bitmap {
        // Con escena diseñada, la dibuja DibujoDeLaEscena con los equipos propios
        // mezclados con los que traen los datos.
        escena.escena?.let { return DibujoDeLaEscena.bitmap(
            contexto,
            it,
            escena.datos.copy(equipos = escena.equipos.mezcladoCon(escena.datos.equipos)),
            ancho,
            alto,
        ) }

        // Throws if ancho or alto is zero or negative, so callers must pass a real size; ARGB_8888
        // keeps the halos' alpha.
        val imagen = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888)
        val pintor = CanvasDrawScope()
        pintor.draw(
            densidad,
            LayoutDirection.Ltr,
            Canvas(android.graphics.Canvas(imagen)),
            Size(ancho.toFloat(), alto.toFloat()),
        ) {
            // The background goes down first so the curtain is painted over it.
            dibujarElFondo(ancho, alto, escena)

            // La cortina sólo se dibuja en la repetición.
            if (escena.tipo == EscenaEmitida.REPETICION) {
                dibujarLaCortina(contexto, densidad, placa, escena, ancho, alto)
            }
        }
        return imagen
    }

    /** Cada equipo propio con datos manda; si no los tiene, se toma el de [otros]. */
    private fun EquiposDelMarcador.mezcladoCon(otros: EquiposDelMarcador) = EquiposDelMarcador(
        local = local.conDatos() ?: otros.local,
        visitante = visitante.conDatos() ?: otros.visitante,
    )

    /** Null si el equipo no trae color, logo ni nombre corto. */
    private fun EquipoAlAire?.conDatos() = this.takeUnless {
        // && binds tighter than ||, so this reads "null, or no color and no logo and a blank short
        // name".
        it == null || it.colorPrincipal == null && it.logo == null && it.nombreCorto.isBlank()
    }

    /** Fondo del esquema más un halo con el color de cada equipo a los lados. */
    private fun DrawScope.dibujarElFondo(ancho: Int, alto: Int, escena: EscenaAlAire) {
        drawRect(EsquemaLivestudio.background, Offset.Zero, Size(ancho.toFloat(), alto.toFloat()))
        // Each halo is centered 4% of the width outside its side and at mid-height, e.g. ancho
        // 1280 gives x = -51.2 and x = 1331.2, so only its outer part shows.
        haloDelFondo(escena.local.color, Offset(-ancho * 0.04f, alto / 2f), ancho, alto)
        haloDelFondo(escena.visitante.color, Offset(ancho * 1.04f, alto / 2f), ancho, alto)
    }

    /**
     * Cortina procedural: detalle, fila del resultado entre los escudos y nombres
     * de los equipos, en una columna centrada en la placa.
     */
    private fun DrawScope.dibujarLaCortina(
        contexto: Context,
        densidad: Density,
        placa: Placa,
        escena: EscenaAlAire,
        ancho: Int,
        alto: Int,
    ) {
        // Built with the same densidad as the dp sizes below, so text and shield pixels share one
        // scale.
        val medidor = TextMeasurer(
            createFontFamilyResolver(contexto),
            densidad,
            LayoutDirection.Ltr,
        )
        val relleno = with(densidad) { PlacaAlAire.relleno.roundToPx() }
        val aire = with(densidad) { PlacaAlAire.aireEntreBloques.roundToPx() }
        // Floored at 1 so a padding wider than half the plate still gives a valid maxWidth.
        val anchoUtil = (ancho - relleno * 2).coerceAtLeast(1)

        // Piezas de arriba abajo; `papel` decide cómo se dibuja cada una.
        val piezas = ArrayList<PiezaDeLaCortina>()

        // Detalle de la placa, arriba del todo.
        if (placa.detalle.isNotBlank()) {
            val detalle = medirTexto(medidor, placa.detalle, PlacaAlAire.final, anchoUtil)
            piezas += PiezaDeLaCortina(
                layout = detalle,
                color = BadgeAlAire.tinta,
                papel = 0,
                ancho = detalle.size.width,
                alto = detalle.size.height,
            )
        }

        // Resultado entre los escudos de los dos equipos.
        val escudo = with(densidad) { PlacaAlAire.ladoEscudoDeLaFinal.roundToPx() }
        val aireDeLaFinal = with(densidad) { PlacaAlAire.aireDeLaFinal.roundToPx() }
        val resultado = medirTexto(medidor, escena.resultado, PlacaAlAire.resultado, anchoUtil)
        // Taller of shield and result, e.g. shield 40 and text 60 give a 60 px row.
        val filaAlto = maxOf(escudo, resultado.size.height)
        val anchoDeLaFila =
            escudo + aireDeLaFinal + resultado.size.width + aireDeLaFinal + escudo
        piezas += PiezaDeLaCortina(
            layout = resultado,
            color = EsquemaLivestudio.onSurface,
            papel = 1,
            ancho = resultado.size.width,
            // La fila ocupa el alto mayor entre el escudo y el resultado.
            alto = filaAlto,
        )

        // Nombres de los equipos, al pie; se omiten si no hay ninguno.
        val nombres = nombresDeLaCortina(escena)
        // A blank string means both names were blank, and then no piece is added.
        val nombresMedidos = nombres.takeIf { it.isNotBlank() }
            ?.let { medirTexto(medidor, it, PlacaAlAire.nombresDeLaFinal, anchoUtil) }
        if (nombresMedidos != null) {
            piezas += PiezaDeLaCortina(
                layout = nombresMedidos,
                color = CromoAlAire.tintaSuave,
                papel = 2,
                ancho = nombresMedidos.size.width,
                alto = nombresMedidos.size.height,
            )
        }

        // Columna centrada en vertical, con un aire entre pieza y pieza.
        var altoDeLaColumna = piezas.sumOf { it.alto } + aire * (piezas.size - 1).coerceAtLeast(0)
        // Integer division; if the column is taller than alto, arriba goes negative and the column
        // spills evenly off both edges. Example: alto 720, column 400 gives arriba 160.
        val centro = ancho / 2
        var arriba = (alto - altoDeLaColumna) / 2
        for (pieza in piezas) {
            // La fila del resultado dibuja además un escudo a cada lado.
            if (pieza.papel == 1) {
                // Centers the whole row, shields included: shield 40, gap 16, result 120 make 232
                // px, so with centro 640 the left edge is 524.
                val izquierda = centro - anchoDeLaFila / 2
                // dibujarEscudo takes a center: with filaAlto 60 and shield 40 this is arriba + 10
                // + 20, the row's mid-height.
                val y = arriba + (filaAlto - escudo) / 2 + escudo / 2f
                val x = izquierda + escudo / 2f
                dibujarEscudo(
                    Offset(x, y),
                    escudo.toFloat(),
                    0f,
                    null,
                    escena.local.escudo,
                    false,
                    EsquemaLivestudio.onSurfaceVariant,
                )
                // Left edge of the result text, just after the left shield and its gap.
                val xResultado = izquierda + escudo + aireDeLaFinal
                drawText(
                    pieza.layout,
                    pieza.color,
                    Offset(xResultado.toFloat(), arriba + (filaAlto - pieza.layout.size.height) / 2f),
                )
                // Left edge of the right shield; half a shield is added to reach its center.
                val xVisitante = xResultado + resultado.size.width + aireDeLaFinal
                dibujarEscudo(
                    Offset(xVisitante + escudo / 2f, y),
                    escudo.toFloat(),
                    0f,
                    null,
                    escena.visitante.escudo,
                    false,
                    EsquemaLivestudio.onSurfaceVariant,
                )
            } else {
                // Here pieza.alto equals the layout height, so the vertical offset is zero and
                // only horizontal centering applies.
                drawText(
                    pieza.layout,
                    pieza.color,
                    Offset((centro - pieza.ancho / 2).toFloat(), arriba + (pieza.alto - pieza.layout.size.height) / 2f),
                )
            }
            // Adds a gap after the last piece too; nothing is drawn after it, so it has no effect.
            arriba += pieza.alto + aire
        }
    }

    /** Pieza medida de la cortina: su ancho real para encolumnar por el centro. */
    private class PiezaDeLaCortina(
        val layout: TextLayoutResult,
        val color: Color,
        val papel: Int,
        val ancho: Int,
        val alto: Int,
    )

    /** Los nombres de los dos equipos que no estén vacíos, separados. */
    private fun nombresDeLaCortina(escena: EscenaAlAire): String =
        listOf(escena.local.nombre, escena.visitante.nombre)
            .filter { it.isNotBlank() }
            .joinToString(SEPARADOR_DE_NOMBRES)

    /** Mide [texto] con [estilo], con el ancho máximo acotado a [anchoMaxPx] (mínimo 1). */
    private fun medirTexto(
        medidor: TextMeasurer,
        texto: String,
        estilo: TextStyle,
        anchoMaxPx: Int,
    ): TextLayoutResult = medidor.measure(
        text = AnnotatedString(texto),
        style = estilo,
        constraints = Constraints(maxWidth = anchoMaxPx.coerceAtLeast(1)),
    )

    /** Halo radial con el color del equipo; nada si el equipo no tiene color. */
    private fun DrawScope.haloDelFondo(color: Int?, centro: Offset, ancho: Int, alto: Int) {
        if (color == null) return
        // Center opacity of the halo; the gradient fades it to half at mid-radius and to clear at
        // the edge.
        val tinta = Color(color).copy(alpha = HALO_DEL_FONDO)
        drawRect(
            brush = Brush.radialGradient(
                0f to tinta,
                // A la mitad del radio, la mitad de la opacidad.
                0.5f to tinta.copy(alpha = HALO_DEL_FONDO * 0.5f),
                1f to Color.Transparent,
                center = centro,
                radius = maxOf(ancho, alto) * 0.8f,
            ),
            size = Size(ancho.toFloat(), alto.toFloat()),
        )
    }
}
