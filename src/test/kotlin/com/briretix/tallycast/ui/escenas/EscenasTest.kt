/*
 * Robolectric tests, drawn with native graphics, that drive the scene library tab and the scene
 * editors through their Compose semantics. They check the outcome in a ModeloDeEscenas over the
 * app's own preferences file, which the tests also use to seed scenes, so each test compares the
 * model before and after UI steps. Launched controllers are kept in anterior, so that editor can
 * destroy the previous activity first. nodos flattens one activity's semantics trees, and
 * arrastrar turns canvas fractions into raw touch events on its decor view.
 */
package com.briretix.tallycast.ui.escenas

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.briretix.tallycast.InicioActivity
import com.briretix.tallycast.Pantalla
import com.briretix.tallycast.sinServidorDeActualizaciones
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.Texto
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.data.EscenasGuardadas
import com.briretix.tallycast.data.GuardadoEnPreferencias
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EscenasTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val modelo = ModeloDeEscenas(
        EscenasGuardadas(GuardadoEnPreferencias(app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE))),
    )

    /**
     * The last controller launched, null until biblioteca or editor runs; the first test reads the
     * library's next started activity from it.
     */
    private var anterior: ActivityController<*>? = null

    /** La pestaña Escenas de la portada. */
    private fun biblioteca(): Pantalla {
        sinServidorDeActualizaciones(app)
        val control = Robolectric.buildActivity(InicioActivity::class.java).setup()
        anterior = control
        return Pantalla(control.get()).esperar().tocar("Escenas")
    }

    /** Abre el editor (y cierra la ventana del anterior, que Pantalla también leería). */
    private fun editor(id: String): Pair<Activity, Pantalla> {
        // This is null on a test's first editor, so nothing is torn down; otherwise the old
        // activity is paused, stopped and destroyed before the new one is built.
        anterior?.pause()?.stop()?.destroy()
        val control = Robolectric.buildActivity(EditorDeEscenaActivity::class.java, EditorDeEscenaActivity.intentPorId(app, id)).setup()
        anterior = control
        return control.get() to Pantalla(control.get()).esperar()
    }

    private fun nodos(actividad: Activity): List<SemanticsNode> {
        fun raices(v: View): List<ViewRootForTest> =
            listOfNotNull(v as? ViewRootForTest) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { raices(g.getChildAt(it)) } } ?: emptyList())
        fun todos(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::todos)
        return raices(actividad.window.decorView).flatMap { todos(it.semanticsOwner.rootSemanticsNode) }
    }

    /** Arrastra con el dedo, en el lienzo, de la fracción (x, y) a (x + dx, y + dy). */
    private fun arrastrar(actividad: Activity, x: Float, y: Float, dx: Float, dy: Float) {
        // first throws if no node has this description, which fails the test; boundsInWindow is in
        // pixels, so fractions scale by its width and height.
        val lienzo = nodos(actividad).first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Vista previa de la escena") }.boundsInWindow
        val vista = actividad.window.decorView
        // One down time is shared by all four events, whose own times step by 20 ms: 0, 20, 40 and
        // 60 ms after it.
        val t = SystemClock.uptimeMillis()
        val px = lienzo.left + x * lienzo.width
        val py = lienzo.top + y * lienzo.height
        // Each pair is an action and its share of the drag: down at 0, moves at half and at the
        // end, up at the end. For example, a canvas at left 100 and 800 wide, with x = 0.5 and dx
        // = 0.1, starts the finger at 500 px and ends it at 580 px.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
            .forEachIndexed { i, (accion, f) ->
                vista.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, accion, px + f * dx * lienzo.width, py + f * dy * lienzo.height, 0))
                // esperar runs after every event, before the next one is dispatched.
                Pantalla(actividad).esperar()
            }
    }

    @Test
    fun laBibliotecaCreaMuestraYApagaEscenas() {
        val antes = modelo.leer().size
        val pantalla = biblioteca().tocar("Nueva escena").tocar("Sin cámara")
        val nueva = modelo.leer().last()
        assertEquals(antes + 1, modelo.leer().size)
        assertFalse(nueva.conCamara)
        assertEquals(nueva.id, shadowOf(anterior!!.get() as Activity).nextStartedActivity.getStringExtra("escena"))
        assertTrue(pantalla.muestra("Abrir ${nueva.nombre}"))
        pantalla.tocar("Mostrar ${nueva.nombre}").foto("escenas-biblioteca")
        assertFalse(modelo.leer().last().activa)
    }

    @Test
    fun elEditorAgregaMueveAchicaGuardaCopiaYBorra() {
        // crear returns the whole stored list, and the test takes its last entry as the scene it
        // just created.
        val id = modelo.crear(conCamara = true).last().id
        val (actividad, pantalla) = editor(id)
        pantalla.tocar("Agregar elemento").tocar("Texto").tocar("Volver a las capas")
            .tocar("Agregar elemento").tocar("Marcador")
        // The scoreboard is chosen, so its first slider is its size.
        nodos(actividad).first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action?.invoke(0.3f)
        // The text sits in the middle: dragging it moves it right.
        val texto = ModeloDelEditorDeEscena.de(modelo.leer().last()).agregar(TipoDeElemento.TEXTO).elementos.last().lugar
        // Grabs the text at its centre and drags it a tenth of the canvas width to the right, with
        // no vertical move.
        arrastrar(actividad, texto.x + texto.ancho / 2, texto.y + texto.alto / 2, 0.1f, 0f)
        pantalla.foto("escenas-editor")
        pantalla.tocar("Guardar")
        assertTrue(actividad.isFinishing)

        val guardada = modelo.leer().first { it.id == id }
        val capa = guardada.capas.getValue(Orientacion.POR_DEFECTO)
        assertEquals(0.3f, capa.filterIsInstance<Marcador>().single().lugar.ancho, 0.001f)
        // With a delta of 0.02 this passes only if the saved x differs from the start by more than
        // 0.02; the drag asked for 0.1.
        assertNotEquals(texto.x, capa.filterIsInstance<Texto>().single().lugar.x, 0.02f)

        // Copy it, and delete the copy the editor jumped to.
        val total = modelo.leer().size
        // editor destroys the editor that just saved, then reopens the same scene.
        val (otra, segunda) = editor(id)
        segunda.tocar("Más opciones").tocar("Duplicar")
        assertEquals(total + 1, modelo.leer().size)
        assertEquals("${guardada.nombre} (copia)", modelo.leer().last().nombre)
        segunda.tocar("Más opciones").tocar("Borrar").tocar("Borrar")
        assertTrue(otra.isFinishing)
        assertEquals(total, modelo.leer().size)
        // The count is back to the total and the original id is still stored, so the scene deleted
        // was the duplicate.
        assertTrue(modelo.leer().any { it.id == id })
    }

    @Test
    fun noHayMasDeOchoEscenas() {
        while (modelo.leer().size < 8) modelo.crear(conCamara = false)
        // At eight scenes crear still returns eight, so no ninth is stored.
        assertEquals(8, modelo.crear(conCamara = true).size)
        assertFalse(biblioteca().muestra("Nueva escena"))
        val (_, pantalla) = editor(modelo.leer().last().id)
        assertFalse(pantalla.tocar("Más opciones").muestra("Duplicar"))
    }

    @Test
    fun desdeElEstudioDevuelveElIdDeLaEscena() {
        val escena = modelo.crear(conCamara = true).last()
        val actividad = Robolectric.buildActivity(
            EditorDeEscenaEnElEstudioActivity::class.java,
            EditorDeEscenaActivity.intentEnEstudio(app, escena, Orientacion.VERTICAL),
        ).setup().get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, actividad.requestedOrientation)
        Pantalla(actividad).esperar().tocar("Poner al aire")
        // Going on air ends with RESULT_OK and the scene id under EXTRA_ESCENA in the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(actividad).resultCode)
        assertEquals(escena.id, shadowOf(actividad).resultIntent.getStringExtra(EditorDeEscenaActivity.EXTRA_ESCENA))
    }
}
