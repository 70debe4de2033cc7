/*
 * Unit test of the pure setup functions over ArmadoDelPartido, which holds the local team, the
 * visitor and their sport. Each function returns a new value and leaves its argument as it was, so
 * the later assertions all start from the same a-versus-b football setup.
 */
package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.core.Deporte
import org.junit.Assert.assertEquals
import org.junit.Test

class ArmadoDelPartidoTest {

    @Test
    fun elegirInvertirYQuitarEquipos() {
        var armado = ArmadoDelPartido<Deporte>()
        armado = elegirEquipoEnElArmado(LadoDelPartido.LOCAL, "a", Deporte.FUTBOL, armado)
        armado = elegirEquipoEnElArmado(LadoDelPartido.VISITANTE, "b", Deporte.FUTBOL, armado)
        assertEquals(ArmadoDelPartido("a", "b", Deporte.FUTBOL), armado)
        assertEquals(ArmadoDelPartido("b", "a", Deporte.FUTBOL), invertirElArmado(armado))
        // Elegir de local al que ya es visitante cambia los lados.
        assertEquals(ArmadoDelPartido("b", "a", Deporte.FUTBOL), elegirEquipoEnElArmado(LadoDelPartido.LOCAL, "b", Deporte.FUTBOL, armado))
        // Un equipo de otro deporte empieza el armado de nuevo.
        assertEquals(ArmadoDelPartido(null, "c", Deporte.BEISBOL), elegirEquipoEnElArmado(LadoDelPartido.VISITANTE, "c", Deporte.BEISBOL, armado))
        // Quitando los dos se olvida el deporte; quitando uno, no.
        val sinLocal = quitarEquipoDelArmado(LadoDelPartido.LOCAL, armado)
        assertEquals(ArmadoDelPartido(null, "b", Deporte.FUTBOL), sinLocal)
        // Removing the last team gives the empty setup, sport included.
        assertEquals(ArmadoDelPartido<Deporte>(), quitarEquipoDelArmado(LadoDelPartido.VISITANTE, sinLocal))
    }
}
