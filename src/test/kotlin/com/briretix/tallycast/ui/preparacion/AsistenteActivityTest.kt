/*
 * Robolectric test that seeds three teams in a Biblioteca over the app's preferences and walks
 * AsistenteActivity from choosing teams to the studio button. It then checks only what was stored
 * and launched: the encoded match, the orientation, the quality, the marked destinations and the
 * MainActivity intent.
 */
package com.briretix.tallycast.ui.preparacion

import android.content.Context
import com.briretix.tallycast.MainActivity
import com.briretix.tallycast.Pantalla
import com.briretix.tallycast.R
import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.MatchStateCodec
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.Equipo
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.ui.CalidadGuardada
import com.briretix.tallycast.ui.Destinos
import com.briretix.tallycast.ui.OrientacionGuardada
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AsistenteActivityTest {

    @Test
    fun delPartidoAlEstudioConLoElegido() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)
        val biblioteca = Biblioteca(GuardadoEnPreferencias(prefs))
        // Two football teams and one baseball team, so the sport filter shows when the visitor is
        // chosen.
        listOf("Leones" to Deporte.FUTBOL, "Tigres" to Deporte.FUTBOL, "Osos" to Deporte.BEISBOL).forEach { (n, d) ->
            biblioteca.guardarEquipo(Equipo(n, n, n.take(3), 0, 0, deporte = d))
        }
        val actividad = Robolectric.buildActivity(AsistenteActivity::class.java).setup().get()
        val pantalla = Pantalla(actividad).esperar()
        pantalla.tocar("Elegir local").tocar("Elegir local: Leones")
        pantalla.tocar("Elegir visitante")
        // With a football local chosen, the baseball team is left out of the visitor list.
        assertFalse(pantalla.muestra("Osos"))
        pantalla.tocar("Elegir visitante: Tigres").tocar("Invertir local y visitante").tocar("Siguiente")
        // A touch on the sheet's own title leaves it open.
        pantalla.tocar("Vertical").tocar("Calidad").tocarConElDedo("Calidad")
        pantalla.tocar("Alta")
        actividad.onBackPressedDispatcher.onBackPressed()
        pantalla.esperar()
        // After the back press the quality sheet's text is gone.
        assertFalse(pantalla.muestra("Para señal débil"))
        // A cleared address keeps its field, so it can be typed again.
        pantalla.tocar("Agregar destino").escribir("rtmp://servidor/app/clave", "rtmp://x").escribir("rtmp://x", "")
        pantalla.escribir("rtmp://servidor/app/clave", "rtmp://127.0.0.1/live")
        // An address with nothing after live is refused, as DireccionDelAsistenteTest also shows.
        assertTrue(pantalla.muestra("Dirección no válida"))
        pantalla.escribir("rtmp://127.0.0.1/live", "rtmp://127.0.0.1/live/clave")
        pantalla.tocar("Teléfono").tocar("Teléfono").tocar("Ir al estudio")

        assertEquals(MainActivity::class.java.name, shadowOf(actividad).nextStartedActivity.component?.className)
        // Both non-null assertions fail the test if no match was stored or if it cannot be
        // decoded.
        val partido = MatchStateCodec.decode(prefs.getString(app.getString(R.string.partido_key), null)!!)!!
        // After the swap Tigres is local, and the local team goes into equipo1.
        assertEquals("Tigres" to "Leones", partido.equipo1 to partido.equipo2)
        assertEquals(Orientacion.VERTICAL, OrientacionGuardada(prefs, app).leer())
        assertEquals(CalidadDeVideo.ALTA, CalidadGuardada(prefs, app).leer())
        val destinos = Destinos(prefs, app).marcados()
        // The typed address comes first; the recording destination has no typed address, hence
        // null, and is last.
        assertEquals(listOf("rtmp://127.0.0.1/live/clave", null), destinos.map { it.aMano?.url })
        assertEquals(Destino.GRABAR, destinos.last())
    }
}
