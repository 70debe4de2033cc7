/*
 * Exercises MatchState as a value, where each call returns a copy with the score, clock, period or
 * baseball count changed. ReglasDelBeisbol applies walks, strikes, outs and fouls, and
 * MatchStateCodec turns a match into a line of text and back, holding odd values in range.
 */
package com.briretix.tallycast.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PartidoTest {

    private val beisbol = MatchState(deporte = Deporte.BEISBOL)

    @Test
    fun elGolSumaAlLadoYElMarcadorNoBajaDeCero() {
        // Side two starts at 0, and subtracting 3 leaves it at 0.
        val p = MatchState().sumar(Lado.UNO).sumar(Lado.DOS, -3)
        assertEquals(1, p.marcador1)
        assertEquals(0, p.marcador2)
    }

    @Test
    fun elRelojSumaLosTramosYDescartaElQueQuedoOlvidado() {
        val p = MatchState().arrancarReloj(1_000).pausarReloj(61_000).arrancarReloj(100_000)
        // The clock ran from 1 000 to 61 000, which is 60 s, and the open run since 100 000 adds 5
        // s at 105 000, so 65 s reads "1:05".
        assertEquals("1:05", p.relojTexto(105_000))
        // Restoring more than TOLERANCIA_MS after the last start drops that open run and stops the
        // clock, keeping only the 60 s already played.
        val reabierto = p.restaurar(100_000 + MatchState.TOLERANCIA_MS + 1)
        assertFalse(reabierto.relojCorriendo)
        assertEquals(60_000L, reabierto.transcurridoMs(999_999_999))
    }

    @Test
    fun losPeriodosSeAcotanAlDeporteYPausanElReloj() {
        val corriendo = MatchState().arrancarReloj(0)
        // The first call pauses the running clock at 1 000 ms, and the later calls stop at
        // football's last period.
        val alFinal = (1..10).fold(corriendo) { p, _ -> p.siguientePeriodo(1_000) }
        assertEquals(Deporte.FUTBOL.periodos.lastIndex, alFinal.periodo)
        assertFalse(alFinal.relojCorriendo)
        assertEquals(1_000L, alFinal.transcurridoMs(5_000))
        assertEquals("2T", alFinal.irAlPeriodo(1, 0).etiquetaPeriodo())
        assertEquals(0, alFinal.irAlPeriodo(1, 0).periodoAnterior(0).periodoAnterior(0).periodo)
        assertEquals(0, beisbol.siguientePeriodo(0).periodo)
    }

    @Test
    fun laCuartaBolaEmpujaSoloALosForzadosYConBasesLlenasAnota() {
        val conCuenta = beisbol.copy(bolas = 3, strikes = 1, bases = Bases(primera = true, tercera = true))
        // With runners on first and third, the walk forces the runner on first to second while
        // third is not forced, so the bases fill with no run and the count resets.
        val llenas = ReglasDelBeisbol.bola(conCuenta)
        assertEquals(Bases(true, true, true), llenas.bases)
        assertEquals(0, llenas.marcador2)
        assertEquals(0 to 0, llenas.bolas to llenas.strikes)

        // In the top half the visitor bats, so the forced run is theirs.
        val otra = ReglasDelBeisbol.bola(llenas.copy(bolas = 3))
        assertEquals(1, otra.marcador2)
        assertTrue(otra.bases.llenas)
    }

    @Test
    fun elTercerStrikeEsOutYElTercerOutCambiaLaMitad() {
        val p = beisbol.copy(strikes = 2, outs = 2, bases = Bases(primera = true))
        // The third strike is also the third out, so the half turns to BAJA in the same inning,
        // the bases and outs clear, and side one bats.
        val baja = ReglasDelBeisbol.strike(p)
        assertEquals(Mitad.BAJA, baja.mitad)
        assertEquals(1, baja.entrada)
        assertEquals(0, baja.outs)
        assertEquals(Bases(), baja.bases)
        assertEquals(Lado.UNO, baja.ladoQueBatea)
        assertEquals(1, ReglasDelBeisbol.carrera(baja).marcador1)

        // Three outs in the bottom half open the top of the second inning.
        val siguiente = (1..3).fold(baja) { e, _ -> ReglasDelBeisbol.out(e) }
        assertEquals(Mitad.ALTA, siguiente.mitad)
        assertEquals(2, siguiente.entrada)
    }

    @Test
    fun conDosStrikesElFoulNoCambiaNada() {
        val p = beisbol.copy(strikes = 2)
        // With two strikes a foul leaves the state unchanged, and from no strikes it counts as a
        // strike.
        assertEquals(p, ReglasDelBeisbol.foul(p))
        assertEquals(1, ReglasDelBeisbol.foul(beisbol).strikes)
    }

    @Test
    fun elPartidoVuelveIgualDelTexto() {
        val p = beisbol.copy(
            equipo1 = "Los | Tigres", equipo2 = "Águilas\\B", marcador1 = 4, marcador2 = 7,
            relojCorriendo = true, relojJugadoMs = 12_345, relojArrancadoEnMs = 99,
            entrada = 8, mitad = Mitad.BAJA, bolas = 2, strikes = 1, outs = 2, bases = Bases(segunda = true),
        )
        // Team names holding the separator and a backslash, a running clock and the baseball count
        // all survive encode followed by decode.
        assertEquals(p, MatchStateCodec.decode(MatchStateCodec.encode(p)))
    }

    @Test
    fun unTextoRotoNoDaPartidoYLosValoresFueraDeRangoSeAcotan() {
        // Too few fields, or a non-number where a number belongs, give null.
        assertNull(MatchStateCodec.decode("FUTBOL|a|b"))
        assertNull(MatchStateCodec.decode("FUTBOL|a|b|x|0|0|0|0|"))
        // Well-formed but odd values are held to usable ones: an unknown sport gives the default,
        // an empty first team gives "Local", a negative score gives 0, and period 9 is held to
        // Deporte.FUTBOL.ultimoIndice.
        val corto = MatchStateCodec.decode("NADA||B|-2|3|9|1|500|")!!
        assertEquals(Deporte.porDefecto, corto.deporte)
        assertEquals("Local", corto.equipo1)
        assertEquals(0, corto.marcador1)
        assertEquals(Deporte.FUTBOL.ultimoIndice, corto.periodo)
        assertFalse(corto.relojCorriendo)
    }
}
