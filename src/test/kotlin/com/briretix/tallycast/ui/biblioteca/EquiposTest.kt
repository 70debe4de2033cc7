/*
 * Drives the team editor and the start screen through Compose semantics with Pantalla, and checks
 * the results in a Biblioteca that reads the same SharedPreferences the activities write. Each
 * helper destroys the previous activity before building the next, so Pantalla sees only one
 * window. The tests cover creating a team with a picked crest, recolouring it and deleting it with
 * confirmation. They also cover rejecting a blank name, and filtering and searching the team list
 * from the start screen.
 */
package com.briretix.tallycast.ui.biblioteca

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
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
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.GeneradorDeId
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.data.PaletaDeEquipos
import com.briretix.tallycast.ui.biblioteca.EdicionDeBibliotecaActivity.Companion.intentDeEquipo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EquiposTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Uses the prefs file named by R.string.prefs_name, so every read sees what the activities
     * saved. Ids are random.
     */
    private val biblioteca = Biblioteca(
        GuardadoEnPreferencias(app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)),
        GeneradorDeId.aleatorio,
    )

    /**
     * Holds the last controller so that the next helper can tear it down.
     */
    private var anterior: ActivityController<*>? = null

    /** Abre el editor como InicioActivity (y cierra la ventana del anterior, que Pantalla también leería). */
    private fun editor(id: String?): Pair<Activity, Pantalla> {
        // Runs pause, stop and destroy in lifecycle order. On the first call anterior is null and
        // nothing runs.
        anterior?.pause()?.stop()?.destroy()
        val control = Robolectric.buildActivity(EdicionDeBibliotecaActivity::class.java, intentDeEquipo(app, id)).setup()
        anterior = control
        // Waits for Pantalla to settle before returning, so callers find the first composition
        // ready.
        return control.get() to Pantalla(control.get()).esperar()
    }

    /** La portada, donde la app arranca. */
    private fun inicio(): Pair<Activity, Pantalla> {
        anterior?.pause()?.stop()?.destroy()
        sinServidorDeActualizaciones(app)
        val control = Robolectric.buildActivity(InicioActivity::class.java).setup()
        anterior = control
        return control.get() to Pantalla(control.get()).esperar()
    }

    private fun imagen(): Uri {
        val archivo = File(app.cacheDir, "escudo.png")
        // Writes a 40×40 PNG to the cache, to be handed back as the picker's result.
        val dibujo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(-0x10000) }
        archivo.outputStream().use { dibujo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(archivo)
    }

    /** Toca el botón que dice justo [texto] (el del diálogo, no «Borrar equipo» que queda debajo). */
    private fun tocarSolo(actividad: Activity, texto: String) {
        // Walks the whole view tree and collects every Compose root, including nested ones.
        fun raices(v: View): List<ViewRootForTest> =
            listOfNotNull(v as? ViewRootForTest) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { raices(g.getChildAt(it)) } } ?: emptyList())
        fun nodos(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::nodos)
        // Matching requires the content description to be exactly [texto] and the node to be
        // clickable. first throws NoSuchElementException when nothing matches.
        val nodo = raices(actividad.window.decorView).flatMap { nodos(it.semanticsOwner.rootSemanticsNode) }
            .first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(texto) && SemanticsActions.OnClick in it.config }
        // Invokes the click action directly instead of simulating a touch.
        nodo.config[SemanticsActions.OnClick].action?.invoke()
    }

    @Test
    fun crearConEscudoCambiarElColorYBorrar() {
        // Nuevo, con escudo elegido del teléfono: el corto sale del nombre.
        val (nuevo, pantalla) = editor(null)
        pantalla.escribir("Nombre", "Leones").tocar("Elegir escudo")
        // The crest button starts an activity for result. The test takes that request, checks it
        // is GET_CONTENT and answers with RESULT_OK and the PNG's Uri.
        val pedido = shadowOf(nuevo).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.intent.action)
        shadowOf(nuevo).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(imagen()))
        pantalla.esperar().foto("equipos-editor")
        assertFalse(pantalla.muestra("No se pudo leer"))
        pantalla.tocar("Guardar")
        assertTrue(nuevo.isFinishing)
        val leones = biblioteca.equipos().single()
        // The short name is expected as "LEO" for "Leones". The first team is expected to get the
        // palette colour at index 0.
        assertEquals("LEO", leones.nombreCorto)
        assertEquals(PaletaDeEquipos.colorPara(0), leones.colorPrincipal)
        // logo holds a path relative to filesDir. The file is kept so the delete step can check
        // that it is gone.
        val logo = File(app.filesDir, leones.logo!!)
        assertTrue(logo.exists())
        // With only one team, the start screen shows "Falta un equipo más".
        assertTrue(inicio().second.muestra("Falta un equipo más"))

        // Editar: otra muestra de la paleta. A touch on the colour sheet's title leaves it open.
        val (edicion, otra) = editor(leones.id)
        // Touching the sheet's title must leave the sheet open, which the next assert checks.
        otra.tocar("Elegir otro color").tocarConElDedo("Otro color")
        assertTrue(otra.muestra("Usar este color"))
        otra.tocar("Usar este color").tocar("Color: Azul").tocar("Guardar")
        assertTrue(edicion.isFinishing)
        assertEquals(PaletaDeEquipos.COLORES[1], biblioteca.equipos().single().colorPrincipal)
        // Changing only the colour keeps the stored crest path unchanged.
        assertEquals(leones.logo, biblioteca.equipos().single().logo)

        // Borrar pide confirmación y se lleva el escudo.
        val (borrado, ultima) = editor(leones.id)
        ultima.tocar("Borrar equipo")
        assertTrue(ultima.muestra("¿Borrar el equipo?"))
        // The first tap only opens the confirmation; the editor is still running.
        assertFalse(borrado.isFinishing)
        // tocarSolo is needed because "Borrar equipo" under the dialog would also match a looser
        // search.
        tocarSolo(borrado, "Borrar")
        ultima.esperar()
        assertTrue(borrado.isFinishing)
        assertTrue(biblioteca.equipos().isEmpty())
        // Deleting the team also removes its crest file.
        assertFalse(logo.exists())
        assertTrue(inicio().second.muestra("Crea los dos equipos"))
    }

    @Test
    fun unNombreEnBlancoNoSeGuarda() {
        val (actividad, pantalla) = editor(null)
        // A name of only spaces counts as blank: the editor stays open and nothing is saved.
        pantalla.escribir("Nombre", "   ").tocar("Guardar")
        assertFalse(actividad.isFinishing)
        assertTrue(biblioteca.equipos().isEmpty())
    }

    @Test
    fun laListaSeFiltraPorDeporteYSeBusca() {
        // Con más de 8 equipos aparece el buscador.
        val nombres = listOf("Tigres", "Águilas", "Leones", "Pumas", "Toros", "Lobos", "Halcones", "Osos")
        // Eight teams plus Diablos makes nine, more than eight, which is what makes the search
        // field appear.
        nombres.forEach { biblioteca.guardarEquipo(biblioteca.nuevoEquipo(it)) }
        val diablos = biblioteca.nuevoEquipo("Diablos", deporte = Deporte.BEISBOL).also(biblioteca::guardarEquipo)
        val (actividad, pantalla) = inicio()
        pantalla.tocar("Equipos")
        assertTrue(pantalla.muestra("Tigres"))

        pantalla.foto("equipos-lista")
        pantalla.tocar("Béisbol")
        assertTrue(pantalla.muestra("Diablos"))
        // The Béisbol filter hides the eight other teams and shows only Diablos.
        assertFalse(pantalla.muestra("Tigres"))

        // "aguila" finds "Águilas", so the search ignores both case and accents.
        pantalla.tocar("Todos").escribir("Buscar equipo", "aguila")
        assertTrue(pantalla.muestra("Águilas"))
        assertFalse(pantalla.muestra("Tigres"))
        pantalla.escribir("Buscar equipo", "zz")
        assertTrue(pantalla.muestra("Ningún equipo coincide"))

        pantalla.tocar("Béisbol").escribir("Buscar equipo", "").tocar("Abrir Diablos")
        // Opening a team starts the editor with its id in the "equipo" extra.
        assertEquals(diablos.id, shadowOf(actividad).nextStartedActivity.getStringExtra("equipo"))
        pantalla.tocar("Nuevo equipo")
        val crear = shadowOf(actividad).nextStartedActivity
        assertEquals(EdicionDeBibliotecaActivity::class.java.name, crear.component?.className)
        // "Nuevo equipo" starts the same editor class with no "equipo" extra, which is how the
        // editor is opened for a new team.
        assertNull(crear.getStringExtra("equipo"))
    }
}
