package com.briretix.tallycast.ui.escenas

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.briretix.tallycast.R
import com.briretix.tallycast.core.ConjuntoDeEscenas
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.MatchStateCodec
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.OrientacionCodec
import com.briretix.tallycast.data.ArchivosDeLaApp
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.EscenasGuardadas
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.data.temaElegido
import com.briretix.tallycast.data.logo.CodificadorDeImagenAndroid
import com.briretix.tallycast.data.logo.Logos
import com.briretix.tallycast.data.logo.ProcesadorDeLogo
import com.briretix.tallycast.ui.EscenaGuardada
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.theme.LivestudioTheme

/**
 * Editor de una escena del banco. Abierto desde el Estudio
 * ([intentEnEstudio]), fija la ventana a la forma del Estudio y al guardar
 * le devuelve el id de la escena.
 *
 * Es abierta porque [EditorDeEscenaEnElEstudioActivity] la extiende.
 */
open class EditorDeEscenaActivity : ComponentActivity() {

    private val ajustes by lazy { getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE) }
    private val escenasGuardadas by lazy { EscenasGuardadas(GuardadoEnPreferencias(ajustes)) }
    private val escenaGuardada by lazy { EscenaGuardada(ajustes, this) }
    /** Las mismas escenas que el Estudio. */
    private val modeloDeEscenas by lazy { ModeloDeEscenas(escenasGuardadas) }
    private val biblioteca by lazy { Biblioteca(GuardadoEnPreferencias(ajustes)) }
    private val medios by lazy { MediosDelCarrusel.enLaApp(filesDir) }
    /** La muestra del partido guardado, para pintar las plazas. Solo al
     *  editar desde el Estudio; si no, se queda nula. */
    private val muestraDelPartido: MuestraDelPartido? by lazy {
        // A missing saved match passes an empty string to the decoder.
        if (enEstudio) MuestraDelPartido.de(
            partido = MatchStateCodec.decode(ajustes.getString(getString(R.string.partido_key), null).orEmpty()),
            equipos = biblioteca.partido(),
            ahoraMs = System.currentTimeMillis(),
        ) else null
    }
    private val logos by lazy {
        Logos(ArchivosDeLaApp(filesDir), ProcesadorDeLogo(CodificadorDeImagenAndroid()))
    }

    /** Sí al abrir el editor desde el Estudio. */
    private val enEstudio: Boolean get() = intent.getStringExtra(EXTRA_ENTRADA) == ENTRADA_ESTUDIO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window orientation is fixed before the content is set. Outside the Estudio this is
        // null, so the window orientation is left unchanged and the draft uses the default form.
        val formaDelEstudio = formaDelEstudioDeLaEntrada()
        formaDelEstudio?.let(::fijarLaFormaEnLaVentana)
        val equipos = equiposDeLaBiblioteca()
        // Qué escena está al aire se lee una vez al entrar.
        val escenaAlAire = if (enEstudio) escenaGuardada.leer(modeloDeEscenas.leer()).id else null
        setContent {
            LivestudioTheme(temaElegido()) {
                /** Las escenas del banco; se actualizan al guardar y al duplicar. */
                var escenas by remember { mutableStateOf(modeloDeEscenas.leer()) }
                /** La escena con la que se abrió el editor. */
                val inicial = remember(escenas) {
                    ConjuntoDeEscenas.escenaOEnVivo(escenas, intent.getStringExtra(EXTRA_ESCENA))
                }
                /** El borrador de la escena que se está editando. */
                var modelo by remember {
                    mutableStateOf(
                        ModeloDelEditorDeEscena.de(
                            inicial,
                            formaDelEstudio ?: Orientacion.POR_DEFECTO,
                        ),
                    )
                }
                // Como mucho 8 escenas: con menos se puede añadir otra.
                val puedeAñadirEscenas = escenas.size < 8

                PantallaEditorDeEscena(
                    estado = modelo,
                    equipos = equipos,
                    medios = medios,
                    puedeAñadir = puedeAñadirEscenas,
                    muestraDelPanel = muestraDelPartido,
                    alCambiar = { modelo = it },
                    onGuardarYVolver = remember {
                        { escenas = guardarYVolver(modelo) }
                    },
                    onGuardarYNuevo = remember {
                        {
                            // The count is taken before saving and duplicating so the editor can
                            // tell whether a copy was actually added.
                            val total = escenas.size
                            // The draft is saved first so the copy is made from the edited scene
                            // rather than the previously stored one.
                            escenas = modeloDeEscenas.guardar(modelo.guardar())
                            escenas = modeloDeEscenas.duplicar(modelo.id)
                            // La copia entra al final y el editor salta a ella.
                            if (escenas.size > total) {
                                modelo = ModeloDelEditorDeEscena.de(escenas.last(), modelo.orientacion)
                            }
                        }
                    },
                    onBorrar = remember {
                        {
                            // No result is set before closing, so the Estudio receives no scene id
                            // after a delete.
                            modeloDeEscenas.borrar(modelo.id)
                            finish()
                        }
                    },
                    onCancelar = remember { { finish() } },
                    aplicaElDibujo = enEstudio,
                    // La escena que está al aire, bloqueada.
                    bloqueadaEnVivo = enEstudio && modelo.id == escenaAlAire,
                )
            }
        }
    }

    /**
     * Guarda la escena y cierra; abierto desde el Estudio, le devuelve
     * además su id.
     */
    @VisibleForTesting
    internal fun guardarYVolver(modelo: ModeloDelEditorDeEscena): List<Escena> {
        // The result is set before finish so it reaches the Estudio. Outside the Estudio no result
        // is set.
        val escenas = modeloDeEscenas.guardar(modelo.guardar())
        if (enEstudio) devolverAlEstudio(modelo.id)
        finish()
        return escenas
    }

    /** Da RESULT_OK con el id de la escena. */
    @VisibleForTesting
    internal fun devolverAlEstudio(id: String) {
        // The returned Intent carries the scene id under EXTRA_ESCENA, the same key used to open
        // the editor.
        setResult(RESULT_OK, resultadoParaElEstudio(id))
    }

    /** La Forma con la que se abrió el editor, si se abrió desde el Estudio. */
    private fun formaDelEstudioDeLaEntrada(): Orientacion? =
        if (enEstudio) intent.getStringExtra(EXTRA_ORIENTACION)?.let { OrientacionCodec.decode(it) }
        else null

    /** Fija la orientación de la ventana a la de la forma. */
    private fun fijarLaFormaEnLaVentana(forma: Orientacion) {
        // Any form that is not horizontal locks the window to portrait.
        requestedOrientation = if (forma.esHorizontal) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /** Los equipos de la biblioteca, con su escudo. */
    private fun equiposDeLaBiblioteca() = biblioteca.equipos().map { equipo ->
        EquipoEnLaLista(
            id = equipo.id, nombre = equipo.nombre, nombreCorto = equipo.nombreCorto,
            deporte = equipo.deporte, colorAsignado = equipo.colorAsignado,
            escudo = escudoDe(equipo.logo),
        )
    }

    /**
     * A null name, a missing file or bytes that fail to decode all yield a null crest. The team
     * still appears in the list, just without a crest.
     */
    private fun escudoDe(nombre: String?): Bitmap? = runCatching {
        logos.leer(nombre ?: return@runCatching null)
            ?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
    }.getOrNull()

    companion object {
        /** El id de la escena que se va a editar. */
        const val EXTRA_ESCENA = "escena"
        /** De dónde se abre el editor. */
        const val EXTRA_ENTRADA = "entrada"
        // This value must match the one compared in enEstudio. Only intentEnEstudio sets it.
        const val ENTRADA_ESTUDIO = "estudio"
        /** La Forma del Estudio: fija la ventana y es la inicial del borrador. */
        const val EXTRA_ORIENTACION = "orientacion"

        // This opens the base activity without an entry extra, so the editor behaves as if opened
        // outside the Estudio.
        fun intent(contexto: Context, escena: Escena) = intentPorId(contexto, escena.id)

        /** Editar la escena con ese id. */
        fun intentPorId(contexto: Context, escenaId: String) =
            Intent(contexto, EditorDeEscenaActivity::class.java)
                .putExtra(EXTRA_ESCENA, escenaId)

        /**
         * Editar una escena desde el Estudio, en
         * [EditorDeEscenaEnElEstudioActivity] y con la Forma del Estudio.
         */
        fun intentEnEstudio(contexto: Context, escena: Escena, orientacion: Orientacion) =
            intentPorId(contexto, escena.id)
                .setClass(contexto, EditorDeEscenaEnElEstudioActivity::class.java)
                .putExtra(EXTRA_ENTRADA, ENTRADA_ESTUDIO)
                .putExtra(EXTRA_ORIENTACION, OrientacionCodec.encode(orientacion))

        /** Lo que el editor devuelve al Estudio al guardar: el id de la escena. */
        internal fun resultadoParaElEstudio(id: String) =
            Intent().putExtra(EXTRA_ESCENA, id)
    }
}
