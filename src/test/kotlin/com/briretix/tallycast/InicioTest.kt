/*
 * Exercises the portada through Pantalla against the app's real preferences. Tests save teams,
 * matches and scores there, open InicioActivity, and check texts, started activities and pixels.
 * abrir tears down the previous activity and points the update check at a closed port before each
 * opening, so reopening inside a test acts as a restart. procesoNuevo clears the process-wide
 * theme for the same reason.
 */
package com.briretix.tallycast

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.MatchStateCodec
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.EstadoDelPartido
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.data.Partido
import com.briretix.tallycast.data.PreferenciaDelTema
import com.briretix.tallycast.ui.biblioteca.EdicionDeBibliotecaActivity
import com.briretix.tallycast.ui.preparacion.AsistenteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes drawing the decor view produce real pixels, which oscura reads.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InicioTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val ajustes = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)
    private val biblioteca = Biblioteca(GuardadoEnPreferencias(ajustes))
    /**
     * The last opened controller, used by the next abrir to tear it down and by oscura to reach
     * the current window.
     */
    private var abierta: ActivityController<InicioActivity>? = null

    /** El tema elegido vive en el proceso: cada prueba (y cada "reinicio") empieza sin él. */
    @Before
    fun procesoNuevo() {
        // Nulls the private static field by reflection, so this depends on PreferenciaDelTema
        // keeping a static field with this name.
        PreferenciaDelTema::class.java.getDeclaredField("flujo").apply { isAccessible = true }.set(null, null)
    }

    private fun abrir(): Pair<InicioActivity, Pantalla> {
        // Pause, stop and destroy in lifecycle order; does nothing on the first call.
        abierta?.pause()?.stop()?.destroy()
        sinServidorDeActualizaciones(app)
        val control = Robolectric.buildActivity(InicioActivity::class.java).setup()
        abierta = control
        return control.get() to Pantalla(control.get()).esperar()
    }

    private fun equipo(nombre: String) = biblioteca.nuevoEquipo(nombre).also(biblioteca::guardarEquipo)

    @Test
    fun laPortadaCuentaLosEquiposYLlevaAlAsistente() {
        // An old key is planted so the test can see that opening the portada removes it.
        ajustes.edit().putString("overlay_state", "viejo").commit()
        equipo("Leones")
        var (actividad, pantalla) = abrir()
        // With a single team, the portada asks for another and hides the broadcast button.
        assertTrue(pantalla.muestra("Falta un equipo más"))
        assertFalse(pantalla.muestra("Transmitir partido"))
        assertFalse("la limpieza de datos viejos corre al abrir", ajustes.contains("overlay_state"))
        pantalla.tocar("Crear equipo")
        assertEquals(EdicionDeBibliotecaActivity::class.java.name, shadowOf(actividad).nextStartedActivity.component?.className)

        equipo("Tigres")
        // Assigns into the existing vars, since the first pair was declared with var.
        abrir().let { actividad = it.first; pantalla = it.second }
        assertFalse(pantalla.muestra("Empieza por los equipos"))
        pantalla.tocar("Transmitir partido")
        assertEquals(AsistenteActivity::class.java.name, shadowOf(actividad).nextStartedActivity.component?.className)
    }

    @Test
    fun lasPestanasMuestranLosEquiposYLasEscenas() {
        equipo("Leones")
        equipo("Tigres")
        val (actividad, pantalla) = abrir()
        // Team names appear only after switching to the Equipos tab.
        assertFalse(pantalla.muestra("Leones"))
        pantalla.tocar("Equipos")
        assertTrue(pantalla.muestra("Leones") && pantalla.muestra("Tigres"))
        pantalla.tocar("Escenas")
        assertTrue(pantalla.textos().toString(), pantalla.muestra("Previa"))
        // Back from a tab returns to the start view.
        actividad.onBackPressedDispatcher.onBackPressed()
        assertTrue(pantalla.esperar().muestra("Transmitir partido"))
    }

    @Test
    fun elTemaElegidoQuedaDespuesDeReiniciar() {
        val (_, pantalla) = abrir()
        assertFalse(oscura(pantalla))
        // tocar returns the screen, so the theme option is tapped in the settings view it opened.
        pantalla.tocar("Ajustes").tocar("Oscuro")
        assertTrue(oscura(pantalla))

        // Clears the in-memory theme, so dark after reopening must come from what was saved.
        procesoNuevo()
        assertTrue(oscura(abrir().second))
    }

    @Test
    fun elPartidoEnCursoSeRetomaConSuMarcador() {
        val local = equipo("Leones")
        val visitante = equipo("Tigres")
        biblioteca.guardarPartido(Partido(local.id, visitante.id, EstadoDelPartido.EN_CURSO))
        // The match key and the last-match key both hold the same encoded 2–1 state.
        val marcador = MatchStateCodec.encode(MatchState(equipo1 = "Leones", equipo2 = "Tigres", marcador1 = 2, marcador2 = 1))
        ajustes.edit().putString(app.getString(R.string.partido_key), marcador)
            .putString(app.getString(R.string.ultimo_key), marcador).commit()
        val (actividad, pantalla) = abrir()
        assertTrue(pantalla.muestra("Partido en curso"))
        // The score is shown with an en dash between the goals.
        assertTrue(pantalla.muestra("2 – 1"))
        pantalla.tocar("Volver al estudio")
        assertEquals(MainActivity::class.java.name, shadowOf(actividad).nextStartedActivity.component?.className)
    }

    /** El fondo de la portada, a media altura del borde izquierdo. */
    private fun oscura(pantalla: Pantalla): Boolean {
        // The let discards esperar's result; it only makes sure pending work ran before the open
        // activity's decor view is read.
        val vista = pantalla.esperar().let { abierta!!.get().window.decorView }
        val dibujo = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(dibujo))
        val pixel = dibujo.getPixel(4, vista.height / 2)
        // Dark when the average channel is below 128; a white pixel sums 765 and fails, a black
        // one sums 0 and passes.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 128
    }
}
