/*
 * Tests canvas editing in frame fractions from 0 to 1. GestoDelLienzo.empezar finds the element
 * and grip under a pixel touch, and mover turns frame offsets into a new place with guide snapping
 * and gap measures. EdicionDelRecuadro resizes a box by a corner within limits, and
 * CapaEntreOrientaciones carries a layer between orientations by element id.
 */
package com.briretix.tallycast.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LienzoTest {

    private val a = Texto(id = "a", texto = "A", lugar = LugarEnElCuadro(0.1f, 0.1f, 0.2f, 0.2f))
    private val b = Texto(id = "b", texto = "B", lugar = LugarEnElCuadro(0.5f, 0.45f, 0.2f, 0.2f))

    /** Un toque en un lienzo cuadrado de 1000 px, con manijas de 20 px de radio. */
    private fun tocar(elementos: List<ElementoDeLaCapa>, elegido: String?, x: Float, y: Float) =
        GestoDelLienzo.empezar(elementos, elegido, x, y, 1000f, 1000f, 20f, null, 1f)

    private fun assertLugar(esperado: LugarEnElCuadro, real: LugarEnElCuadro) {
        assertEquals(esperado.x, real.x, 1e-4f)
        assertEquals(esperado.y, real.y, 1e-4f)
        assertEquals(esperado.ancho, real.ancho, 1e-4f)
        assertEquals(esperado.alto, real.alto, 1e-4f)
    }

    @Test
    fun arrastrarElCuerpoCercaDeUnaGuiaLoPegaYLaMuestra() {
        // (200, 200) px is the centre of a, and with nothing chosen the touch grabs the body. Each
        // mover offset counts from this start, not from the last step, so the later (0.1, 0.9)
        // gives x 0.2 and y 1.0, which is held at 0.8 so the 0.2-tall box stays in the frame.
        val gesto = tocar(listOf(a, b), null, 200f, 200f)!!
        assertEquals("a", gesto.objetivoId)
        assertFalse(gesto.porManija)

        // The right edge would stop at 0.495, within the magnet of b's left edge at 0.5.
        val paso = gesto.mover(0.195f, 0f)
        assertLugar(LugarEnElCuadro(0.3f, 0.1f, 0.2f, 0.2f), paso.nuevoLugar)
        assertTrue(GuiaDelSnap(EjeDeLaGuia.VERTICAL, 0.5f, TipoDeGuia.BORDE) in paso.resultado.guias)
        // Only the vertical gap to b (from 0.3 down to 0.45) is within reach.
        assertEquals(listOf(EjeDeLaGuia.HORIZONTAL), paso.medidas.map { it.eje })
        // 15 is that 0.15 gap as a percent of the frame.
        assertEquals(15, paso.medidas.single().porcentaje)

        // Far from every guide the move is plain, and the box never leaves the frame.
        assertLugar(LugarEnElCuadro(0.2f, 0.8f, 0.2f, 0.2f), gesto.mover(0.1f, 0.9f).nuevoLugar)
    }

    @Test
    fun unToqueFueraDeTodoNoEmpiezaGesto() {
        // a is chosen, but (900, 100) px lies outside both boxes and far from a's handles, so
        // empezar gives null.
        assertNull(tocar(listOf(a, b), "a", 900f, 100f))
    }

    @Test
    fun unLadoEstiraSoloSuDimension() {
        val gesto = tocar(listOf(a, b), "a", 300f, 200f)!!
        assertEquals(Agarre.LADO_DERECHO, gesto.agarre)
        // The side handle uses only the horizontal offset, so the width is 0.2 + 0.1 = 0.3, while
        // the 0.3 downward offset leaves y and height alone.
        assertLugar(LugarEnElCuadro(0.1f, 0.1f, 0.3f, 0.2f), gesto.mover(0.1f, 0.3f).nuevoLugar)
    }

    @Test
    fun laEsquinaDelMarcadorConservaSuProporcionYSuCentrado() {
        // The marker is centred on the frame's vertical centre guide.
        val marcador = Marcador(lugar = LugarEnElCuadro(0.3f, 0.1f, 0.4f, 0.1f))
        val gesto = tocar(listOf(marcador), Marcador.ID, 700f, 200f)!!
        assertEquals(Agarre.ESQUINA_INFERIOR_DERECHA, gesto.agarre)
        // The width becomes 0.4 + 0.1 = 0.5 and keeps the 4:1 ratio with height 0.125, and x
        // becomes 0.25 so the centre stays at 0.5.
        assertLugar(LugarEnElCuadro(0.25f, 0.1f, 0.5f, 0.125f), gesto.mover(0.1f, 0f).nuevoLugar)

        // A fixed-proportion element has no side handles: its side midpoint grabs the body.
        assertEquals(Agarre.CENTRO, tocar(listOf(marcador), Marcador.ID, 700f, 150f)!!.agarre)
    }

    @Test
    fun redimensionarNoPasaDelCuadroNiDelMinimo() {
        val desde = LugarEnElCuadro(0.2f, 0.2f, 0.3f, 0.3f)
        // Pulling the lower-left corner 0.5 to the left would put its edge at -0.3, so it stops at
        // 0, and a width of 0.5 keeps the right edge at 0.5.
        assertLugar(
            LugarEnElCuadro(0f, 0.2f, 0.5f, 0.3f),
            EdicionDelRecuadro.redimensionar(desde, EsquinaDelRecuadro.INFERIOR_IZQUIERDA, -0.5f, 0f),
        )
        // Pulling the right edge 0.9 to the left would make the width negative, so it stops at
        // 0.08 with x unchanged.
        assertLugar(
            LugarEnElCuadro(0.2f, 0.2f, 0.08f, 0.3f),
            EdicionDelRecuadro.redimensionar(desde, EsquinaDelRecuadro.SUPERIOR_DERECHA, -0.9f, 0f),
        )
    }

    @Test
    fun laOtraOrientacionConservaSusLugaresPorId() {
        val vertical = listOf(a.copy(lugar = LugarEnElCuadro(0.5f, 0.5f, 0.4f, 0.1f)))
        val editada = listOf(a.copy(texto = "nuevo"), b)
        // Each edited element keeps its content but takes the place of the element with the same
        // id in the other orientation, and b has no match there, so it keeps its own place.
        val reflejada = CapaEntreOrientaciones.reflejar(editada, vertical)
        assertEquals(listOf(a.copy(texto = "nuevo", lugar = vertical[0].lugar), b), reflejada)
        // Joining merges the lists by id in first-seen order, so a and b appear once each.
        assertEquals(listOf("a", "b"), CapaEntreOrientaciones.unir(listOf(a), listOf(listOf(a, b), listOf(b))).map { it.id })
    }
}
