/*
 * Edits one team from the library, or creates a new one when the intent carries no team id. The id
 * from the intent extra is looked up in a Biblioteca stored in shared preferences. The team's
 * initial data and callbacks are handed to the EditorDeEquipo composable. Logo changes go through
 * SesionDeLogo, which is seeded with the saved logo and then confirmed on save, cleared on delete,
 * or discarded on back. Saving or deleting bumps a revision counter and closes the activity.
 */
package com.briretix.tallycast.ui.biblioteca

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.data.ArchivosDeLaApp
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.Equipo
import com.briretix.tallycast.data.GeneradorDeId
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.data.PaletaDeEquipos
import com.briretix.tallycast.data.temaElegido
import com.briretix.tallycast.data.logo.CodificadorDeImagenAndroid
import com.briretix.tallycast.data.logo.Logos
import com.briretix.tallycast.data.logo.ProcesadorDeLogo
import com.briretix.tallycast.ui.biblioteca.equipos.ColoresDeEquipo
import com.briretix.tallycast.ui.biblioteca.equipos.EditorDeEquipo
import com.briretix.tallycast.ui.biblioteca.equipos.NombreCorto
import com.briretix.tallycast.ui.theme.LivestudioTheme

/**
 * Editor de equipos: alta, modificación y borrado de un [Equipo].
 */
class EdicionDeBibliotecaActivity : ComponentActivity() {

    /**
     * Lazy because getSharedPreferences needs the activity's context, which is only usable after
     * the activity is attached, not at construction.
     */
    private val prefs by lazy {
        getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE)
    }
    /**
     * Teams are read from and written to the preferences above; every lookup in this activity
     * calls biblioteca.equipos() again.
     */
    private val biblioteca by lazy { Biblioteca(GuardadoEnPreferencias(prefs), GeneradorDeId.aleatorio) }
    private val logos by lazy {
        // Logo files live under the app's filesDir.
        Logos(ArchivosDeLaApp(filesDir), ProcesadorDeLogo(CodificadorDeImagenAndroid()))
    }

    /**
     * Kept in Compose state, so changing it recomposes the screen, and key(equipoId) below also
     * resets that screen's remembered state.
     */
    private var equipoId: String? by mutableStateOf(null)

    // Número de revisión para releer la lista tras guardar o borrar.
    private var revision by mutableIntStateOf(0)

    /**
     * The session gets dibujarLogo so it can turn a stored logo name into a Bitmap for display.
     */
    private val sesionDeLogo by lazy { SesionDeLogo(logos, ::dibujarLogo) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        equipoId = intent.getStringExtra(EXTRA_EQUIPO)
        val editado = equipoGuardado(equipoId)

        // Se arranca con el logo ya guardado del equipo, si lo tiene.
        sesionDeLogo.sembrar(editado?.logo)

        // El botón atrás descarta la sesión de logo y cierra el editor.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    volver()
                }
            },
        )

        setContent {
            LivestudioTheme(temaElegido()) {
                // A different id gives a fresh composition, so values remembered for one team
                // never leak into another.
                key(equipoId) {
                    PantallaDelEditorDeEquipo(equipoId)
                }
            }
        }
    }

    @Composable
    private fun PantallaDelEditorDeEquipo(id: String?) {
        // Keyed on revision as well as id, so the team is reread from the library after a save or
        // delete increments revision.
        val editado = remember(revision, id) { equipoGuardado(id) }
        // An id was given but no team matches it. LaunchedEffect(Unit) calls finish once, and
        // nothing is drawn in the meantime.
        if (id != null && editado == null) {
            // El equipo ya no existe en la biblioteca: no hay nada que editar.
            LaunchedEffect(Unit) { finish() }
            return
        }

        EditorDeEquipo(
            titulo = getString(
                if (editado == null) R.string.equipo_titulo_nuevo else R.string.equipo_titulo,
            ),
            inicial = DatosDeEquipo(
                nombre = editado?.nombre ?: "",
                nombreCorto = editado?.nombreCorto ?: "",
                deporte = editado?.deporte ?: Deporte.porDefecto,
                colorPrincipal = editado?.colorAsignado
                    ?: ColoresDeEquipo.colorInicial(biblioteca.equipos().size),
                colorSecundario = editado?.colorSecundario,
            ),
            logo = logoParaMostrar(),
            alVolver = remember(this) { { volver() } },
            alGuardar = remember(this, id) { { datos -> guardarEquipo(id, datos) } },
            alElegirLogo = remember(this) { { bytes -> elegirLogo(bytes) } },
            alQuitarLogo = remember(this) { { quitarLogo() } },
            alEscudoElegido = remember(this) { { logoParaMostrar() } },
            alBorrar = if (editado != null && id != null) {
                // Delete is offered only for a team that exists; a new team gets null and the
                // editor receives no delete action.
                remember(this, id) { { borrarEquipo(id) } }
            } else {
                null
            },
        )
    }

    private fun volver() {
        // Discarding first drops any logo picked in this session but never saved.
        sesionDeLogo.descartar()
        finish()
    }

    // region Biblioteca

    /** El equipo a editar, o `null` si se está creando uno nuevo. */
    private fun equipoGuardado(id: String?): Equipo? =
        if (id == null) null else biblioteca.equipos().firstOrNull { it.id == id }

    /** El logo que muestra el editor. */
    private fun logoParaMostrar(): Bitmap? = sesionDeLogo.paraMostrar()

    private fun guardarEquipo(id: String?, datos: DatosDeEquipo) {
        val anterior = equipoGuardado(id)
        // Gets the logo the session holds for saving; confirmar below runs only after the team is
        // stored.
        val logo = sesionDeLogo.logoAGuardar()
        // -1 y 0 no cuentan como color principal elegido.
        val principal = datos.colorPrincipal?.takeIf { it != -1 && it != 0 }
        val guardado = if (anterior != null) {
            anterior.copy(
                nombre = datos.nombre,
                nombreCorto = datos.nombreCorto.ifBlank {
                    NombreCorto.autocompletar(datos.nombre)
                },
                colorPrincipal = principal ?: anterior.colorPrincipal,
                colorSecundario = datos.colorSecundario ?: anterior.colorSecundario,
                logo = logo,
                deporte = datos.deporte,
            )
        } else {
            biblioteca.nuevoEquipo(
                nombre = datos.nombre,
                nombreCorto = datos.nombreCorto.ifBlank {
                    NombreCorto.autocompletar(datos.nombre)
                },
                deporte = datos.deporte,
                logo = logo,
            ).let { nuevo ->
                val color = principal ?: nuevo.colorAsignado
                // The new team takes the chosen or assigned main color. With no secondary color
                // given, its secondary color is the text color derived from that main color.
                nuevo.copy(
                    colorPrincipal = color,
                    colorSecundario = datos.colorSecundario
                        ?: PaletaDeEquipos.colorDeTexto(color),
                )
            }
        }
        // Saves the built team with the logo name taken from the session.
        biblioteca.guardarEquipo(guardado)
        sesionDeLogo.confirmar()
        revision++
        finish()
    }

    private fun borrarEquipo(id: String) {
        // If the team is already gone, nothing is deleted and the activity stays open.
        val equipo = equipoGuardado(id) ?: return
        biblioteca.borrarEquipo(id)
        // Se borra también el logo guardado del equipo.
        equipo.logo?.let(logos::borrar)
        sesionDeLogo.limpiar()
        revision++
        finish()
    }

    // endregion

    // region Logos

    /** Elige un logo nuevo a partir de sus bytes. */
    private fun elegirLogo(bytes: ByteArray): Boolean = sesionDeLogo.elegir(bytes)

    /** Quita el logo de la sesión. */
    private fun quitarLogo() {
        sesionDeLogo.quitar()
    }

    /**
     * Any failure while reading or decoding yields null, so the editor shows no logo instead of
     * crashing; undecodable bytes also give null.
     */
    private fun dibujarLogo(nombre: String): Bitmap? = runCatching {
        logos.leer(nombre)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }.getOrNull()

    // endregion

    companion object {
        // A missing or null extra means a new team is being created.
        private const val EXTRA_EQUIPO = "equipo"

        /** Intent para crear un equipo nuevo (`equipoId` nulo) o editar uno existente. */
        fun intentDeEquipo(contexto: Context, equipoId: String?): Intent =
            Intent(contexto, EdicionDeBibliotecaActivity::class.java)
                .putExtra(EXTRA_EQUIPO, equipoId)
    }
}
