package com.briretix.tallycast.ui.preparacion

import android.content.Context
import com.briretix.tallycast.R
import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.MatchStateCodec
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.TipoDestino
import com.briretix.tallycast.ui.CalidadGuardada
import com.briretix.tallycast.ui.Destinos
import com.briretix.tallycast.ui.OrientacionGuardada
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArmadoYArranqueTest {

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
        assertEquals(ArmadoDelPartido<Deporte>(), quitarEquipoDelArmado(LadoDelPartido.VISITANTE, sinLocal))
    }
}
