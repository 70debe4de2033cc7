/*
 * Tests the scene model as pure functions. ConjuntoDeEscenas operations take a list and return a
 * new one, and they return the input unchanged when an operation is refused. The codecs
 * round-trip, and on bad text they fall back to the factory scenes or drop bad lines. Layouts from
 * DisenosDeFabrica and template resolution into a Placa are checked as well.
 */
package com.briretix.tallycast.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EscenasTest {

    private val iniciales = EscenasDeFabrica.escenasIniciales()
    private var siguiente = 0
    /**
     * Gives ids e0, e1 and so on; JUnit makes a new instance per test, so each test starts from
     * e0.
     */
    private val nuevoId = { "e${siguiente++}" }

    @Test
    fun lasEscenasDeFabricaTraenElVivoConCamaraYLasPlacasSinElla() {
        assertEquals(listOf("previa", "en-vivo", "pausa", "final"), iniciales.map { it.id })
        val enVivo = EscenasDeFabrica.enVivo
        assertTrue(enVivo.conCamara)
        // In both orientations, the live scene holds only a scoreboard.
        for (o in Orientacion.entries) assertTrue(enVivo.capas[o]!!.single() is Marcador)
        assertTrue(iniciales.filter { it.deFabrica != EscenaDeFabrica.EN_VIVO }.none { it.conCamara })
        assertTrue(iniciales.all { e -> Orientacion.entries.all { e.capas[it].orEmpty().isNotEmpty() } })
    }

    @Test
    fun elConjuntoTopaEnOchoYProtegeLasDeFabrica() {
        // Ten creations on top of the four factory scenes stop at eight in all.
        val llenas = (1..10).fold(iniciales) { l, i -> ConjuntoDeEscenas.crear(l, "Mía $i", false, nuevoId) }
        assertEquals(8, llenas.size)
        // With the set full, duplicating the first created scene returns the same list.
        assertEquals(llenas, ConjuntoDeEscenas.duplicar(llenas, "e0", nuevoId))

        // Deleting each factory scene in turn leaves the list unchanged, as does renaming one.
        val sinFabrica = iniciales.fold(iniciales) { l, e -> ConjuntoDeEscenas.borrar(l, e.id) }
        assertEquals(iniciales, sinFabrica)
        assertEquals(iniciales, ConjuntoDeEscenas.renombrar(iniciales, "previa", "Otra"))
        // Deactivating the live scene is refused, while pausa can be turned off.
        assertTrue(ConjuntoDeEscenas.activar(iniciales, "en-vivo", false).first { it.id == "en-vivo" }.activa)
        assertFalse(ConjuntoDeEscenas.activar(iniciales, "pausa", false).first { it.id == "pausa" }.activa)

        val copia = ConjuntoDeEscenas.duplicar(iniciales, "en-vivo", nuevoId).last()
        assertNull(copia.deFabrica)
        assertEquals("En vivo (copia)", copia.nombre)
        // An unknown id resolves to the factory live scene.
        assertEquals(EscenasDeFabrica.enVivo, ConjuntoDeEscenas.escenaOEnVivo(iniciales, "borrada"))
    }

    @Test
    fun lasEscenasGuardadasVuelvenIgualesYUnTextoRotoDaLasDeFabrica() {
        // The name holds the separator character, so the round trip also shows it is escaped.
        val mias = ConjuntoDeEscenas.crear(iniciales, "Mía | uno", true, nuevoId)
        assertEquals(mias, EscenasCodec.decode(EscenasCodec.encode(mias)))
        // Cutting the last three characters breaks the text, and decoding returns the factory set
        // rather than part of the saved one.
        assertEquals(iniciales, EscenasCodec.decode(EscenasCodec.encode(mias).dropLast(3)))
    }

    @Test
    fun unDisenoUbicaCadaRolEnLasDosOrientaciones() {
        val compacto = DisenosDeFabrica.para(EscenasDeFabrica.enVivo).first { it.id == "compacto" }
        val aplicada = DisenosDeFabrica.aplicar(EscenasDeFabrica.enVivo, compacto)
        val horizontal = aplicada.capas[Orientacion.HORIZONTAL]!!.single() as Marcador
        val vertical = aplicada.capas[Orientacion.VERTICAL]!!.single() as Marcador
        assertEquals(EstiloMarcador.COMPACTO, horizontal.estilo)
        assertEquals(0.02f, horizontal.lugar.x, 1e-4f)
        assertEquals(0.22f, horizontal.lugar.ancho, 1e-4f)
        // The height keeps the compact style's 2.9 : 1 in pixels of a 16:9 frame.
        assertEquals(0.22f * 16f / 9f / 2.9f, horizontal.lugar.alto, 1e-4f)
        assertEquals(0.46f, vertical.lugar.ancho, 1e-4f)
    }

    @Test
    fun laPlacaResuelveLasVariablesYSinTituloNoHay() {
        val partido = MatchState(equipo1 = " ", equipo2 = "Rojos", marcador1 = 2, marcador2 = 1)
        // A blank local name resolves to Local, and an unknown key such as {otra} stays as
        // written.
        val placa = resolverPlaca(partido, 0L, PlantillasDePlaca("{local} vs {visitante}", "{marcador} {otra}"))
        assertEquals(Placa("Local vs Rojos", "2 – 1 {otra}"), placa)
        // A null title template means no plate at all.
        assertNull(resolverPlaca(partido, 0L, PlantillasDePlaca(null, "x")))
        // Each key appears once and without braces.
        assertEquals(setOf("local", "otra"), OverlayTemplate.claves("{local} y {otra} y {local}"))
    }

    @Test
    fun losElementosDeLaCapaVuelvenIgualesDelTextoYUnaLineaRotaSeDescarta() {
        val lugar = LugarEnElCuadro(0.25f, 0.5f, 0.5f, 0.25f)
        // The text holds the separator and a CRLF, so equality after decode shows both survive
        // encoding.
        val elementos = listOf(
            Carrusel("c", listOf("a.jpg", "b.jpg"), 5_000, SentidoDelSlide.DERECHA_A_IZQUIERDA, Encuadre.CONTENER, lugar, 0.5f),
            Marcador(estilo = EstiloMarcador.ESQUINA, escudos = false, lugar = lugar, visible = false),
            Texto("t", "dos | líneas\r\n{local}", TamanoDeTexto.GRANDE, ColorDeTexto.COLOR_LOCAL, lugar, rol = Rol.TITULO),
            Imagen("i", "logos/x.png", Encuadre.CUBRIR, lugar, rol = Rol.LOGO),
            Equipos("q", DisposicionDeLosEquipos.LISTA, NombresDelMarcador.COMPLETO, true, lugar),
        )
        val texto = CapaCodec.encode(elementos)
        assertEquals(elementos, CapaCodec.decode(texto))
        // Keeps the carousel and text lines and puts two malformed lines between them; decoding
        // drops only those two.
        val conBasura = texto.split("\n").let { listOf(it[0], "texto|9|x", "carrusel|c|", it[2]) }.joinToString("\n")
        assertEquals(listOf(elementos[0], elementos[2]), CapaCodec.decode(conBasura))
    }

    @Test
    fun unConjuntoDeEscenasIlegibleVuelveALasDeFabrica() {
        assertEquals(iniciales, EscenasCodec.decode("cualquier cosa"))
        assertEquals(iniciales, EscenasCodec.decode(""))
    }
}
