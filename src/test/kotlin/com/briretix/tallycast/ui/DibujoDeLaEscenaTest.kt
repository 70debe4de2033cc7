/*
 * Renders the factory live scene for a 2–1 match with 754 000 ms played into a 1280×720 bitmap,
 * then locates the scoreboard box with MarcadorCompose.lugarDibujado, the same layout call the
 * editor uses. Pixel probes just inside and just outside that box tie the drawn bitmap to the
 * computed box, so a drift on either side fails the test. Finally the laid-out cells must include
 * the short names, the score, the clock and the period text.
 */
package com.briretix.tallycast.ui

import android.graphics.Color
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.briretix.tallycast.core.EscenasDeFabrica
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.Orientacion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DibujoDeLaEscenaTest {

    @Test
    fun laEscenaEnVivoPintaElMarcadorDelPartidoEnLaCajaQueVeElEditor() {
        val contexto = RuntimeEnvironment.getApplication()
        // 754 000 ms is 754 s, which is 12 min 34 s; that is why the "12:34" cell is expected
        // below.
        val partido = MatchState(equipo1 = "Tigres", equipo2 = "Pumas", marcador1 = 2, marcador2 = 1, relojJugadoMs = 754_000)
        val escena = EscenasDeFabrica.enVivo
        val datos = escenaEmitidaDe(escena, partido, EquiposDelPartido.NADA, { null }).datos
        val cuadro = DibujoDeLaEscena.bitmap(contexto, escena, datos, 1280, 720)

        val marcador = escena.capas.getValue(Orientacion.HORIZONTAL).filterIsInstance<Marcador>().single()
        val medidor = TextMeasurer(createFontFamilyResolver(contexto), Density(1f), LayoutDirection.Ltr)
        val lugar = MarcadorCompose.lugarDibujado(medidor, marcador, datos.datos, datos.equipos, 1280, 720, datos.deporte)
        // The box fractions are multiplied by the frame size. For example, x × 1280 gives the left
        // column and the vertical middle × 720 gives the probe row. toInt truncates.
        val izquierda = (lugar.x * 1280).toInt()
        val derecha = ((lugar.x + lugar.ancho) * 1280).toInt()
        val medio = ((lugar.y + lugar.alto / 2) * 720).toInt()
        // Con cámara no hay fondo: el marcador es lo único pintado, justo en su caja.
        assertEquals(255, Color.alpha(cuadro.getPixel(izquierda + 2, medio)))
        // The right probe sits 3 px inside, against 2 px on the left, which allows for the
        // truncation of the right edge.
        assertEquals(255, Color.alpha(cuadro.getPixel(derecha - 3, medio)))
        assertEquals(0, Color.alpha(cuadro.getPixel(izquierda - 2, medio)))
        assertEquals(0, Color.alpha(cuadro.getPixel(derecha + 2, medio)))
        // A point low in the centre, away from the box, must be fully transparent.
        assertEquals(0, Color.alpha(cuadro.getPixel(640, 600)))

        val textos = MarcadorCompose.disponer(medidor, marcador, datos.datos, datos.equipos, datos.deporte).celdas.map { it.texto }
        // containsAll allows extra cells. The list itself is the failure message.
        assertTrue(textos.toString(), textos.containsAll(listOf("TIG", "PUM", "2", "1", "12:34", "1T")))
    }
}
