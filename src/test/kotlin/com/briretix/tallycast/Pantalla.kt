/*
 * Reads and drives Compose screens through their semantics tree rather than through views. nodos
 * gathers every Compose root in every window, and etiquetas turns a node into its texts, content
 * descriptions and editable text. tocar, escribir and muestra match against those strings by
 * substring. Every action ends in esperar, which flushes snapshot changes and idles the main
 * looper, so calls chain and each read sees the recomposed screen. Two top-level helpers set up
 * the app's surroundings: a closed update address and MP4 tracks for recorded segments.
 */
package com.briretix.tallycast

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.media.MediaFormat
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Lo que una prueba ve y toca de una pantalla de Compose bajo Robolectric (no hay ui-test para
 * esta versión de Compose): los textos del árbol de semántica, el toque y la escritura por sus
 * acciones, y una foto de la ventana en target/pantallas.
 */
class Pantalla(private val actividad: Activity) {

    /** Deja correr lo pendiente del hilo principal (recomposición, efectos, mensajes). */
    fun esperar(): Pantalla {
        // State written outside composition (a tap) reaches the recomposer even when an earlier test
        // in this JVM left the global snapshot observer stopped.
        androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        // Three idle passes, so work posted while idling, such as an effect scheduled by a
        // recomposition, also runs.
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        return this
    }

    /** Los textos y descripciones visibles, en el orden del árbol. */
    fun textos(): List<String> = nodos().flatMap { etiquetas(it) }

    /**
     * Substring match over every label, so a shorter text also matches a longer one that contains
     * it.
     */
    fun muestra(texto: String): Boolean = textos().any { it.contains(texto) }

    /** Toca el primer nodo que se puede tocar y muestra (o describe) [texto]. */
    fun tocar(texto: String): Pantalla {
        // Uses the merged tree, where a clickable node carries its children's texts, so a button
        // is found by its label.
        val nodo = nodos(fusionados = true).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && etiquetas(n).any { it.contains(texto) }
        } ?: error("nada que tocar con \"$texto\"; en pantalla: ${textos()}")
        // Calls the semantic click action directly, without touch coordinates.
        nodo.config[SemanticsActions.OnClick].action?.invoke()
        return esperar()
    }

    /** Un dedo que baja y sube sobre lo último que muestra [texto], tenga o no un toque propio. */
    fun tocarConElDedo(texto: String): Pantalla {
        // Unmerged tree and last match in tree order, taking that node's center in window
        // coordinates.
        val centro = nodos().last { n -> etiquetas(n).any { it.contains(texto) } }.boundsInWindow.center
        val inicio = SystemClock.uptimeMillis()
        // Down at inicio, up 50 ms later, both at the same point; each event time is inicio + 50 ×
        // its index.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEachIndexed { i, accion ->
            actividad.window.decorView.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 50L * i, accion, centro.x, centro.y, 0))
        }
        return esperar()
    }

    /** Escribe [valor] en el campo que muestra o describe [etiqueta]. */
    fun escribir(etiqueta: String, valor: String): Pantalla {
        val nodo = nodos(fusionados = true).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null && etiquetas(n).any { it.contains(etiqueta) }
        } ?: error("ningún campo \"$etiqueta\"; en pantalla: ${textos()}")
        // Replaces the field's whole content with valor through the SetText action.
        nodo.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(valor))
        return esperar()
    }

    /** Dibuja la ventana en target/pantallas/[nombre].png y guarda sus textos al lado. */
    fun foto(nombre: String): File {
        val vista = actividad.window.decorView
        // At least 1×1, since a bitmap of zero width or height cannot be created before layout.
        val bitmap = Bitmap.createBitmap(vista.width.coerceAtLeast(1), vista.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(bitmap))
        val archivo = File("target/pantallas/$nombre.png")
        archivo.parentFile?.mkdirs()
        archivo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The texts go to a .txt file with the picture's name, one label per line.
        File("target/pantallas/$nombre.txt").writeText(textos().joinToString("\n"))
        return archivo
    }

    private fun nodos(fusionados: Boolean = false): List<SemanticsNode> {
        // Cada diálogo u hoja de Compose es una ventana propia: se recorren todas las raíces.
        val global = android.view.WindowManagerGlobal.getInstance()
        // Every attached root view is listed; when none is listed, the activity's own decor view
        // is used.
        val vistas = global.viewRootNames.mapNotNull { global.getRootView(it) }.ifEmpty { listOf(actividad.window.decorView) }
        val raices = vistas.flatMap { raices(it) }
        val todos = mutableListOf<SemanticsNode>()
        fun juntar(n: SemanticsNode) {
            todos += n
            n.children.forEach(::juntar)
        }
        raices.forEach { r ->
            juntar(if (fusionados) r.semanticsOwner.rootSemanticsNode else r.semanticsOwner.unmergedRootSemanticsNode)
        }
        return todos
    }

    /**
     * Each AnnotatedString contributes its plain text, followed by the descriptions and any
     * editable text.
     */
    private fun etiquetas(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    /**
     * Depth first through the view tree; a view that is itself a ViewRootForTest is still
     * descended, so nested Compose roots are found too.
     */
    private fun raices(v: View): List<ViewRootForTest> {
        val propias = if (v is ViewRootForTest) listOf(v) else emptyList()
        val hijas = if (v is ViewGroup) (0 until v.childCount).flatMap { raices(v.getChildAt(it)) } else emptyList()
        return propias + hijas
    }
}

/**
 * En las pruebas que abren la portada, su consulta de una versión nueva va a un puerto cerrado de
 * esta máquina (el 9, que ninguna prueba toma) y no al servidor que la app nombra.
 */
fun sinServidorDeActualizaciones(contexto: Context) {
    // commit rather than apply, so the address is written before the activity that reads it is
    // built.
    contexto.getSharedPreferences(contexto.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit()
        .putString(InicioActivity.SERVIDOR_DE_ACTUALIZACIONES, "http://127.0.0.1:9")
        .commit()
}

/**
 * Cada seg-*.mp4 de la carpeta de segmentos queda como un MP4 con una pista de video y una
 * muestra, su propio nombre, para quien lo lea (el sustituto del motor solo escribe la caja `ftyp`).
 */
fun registrarLosSegmentos(contexto: Context) {
    // listFiles returns null when the folder is missing, and the !! then fails the test.
    File(contexto.filesDir, "segmentos").listFiles { archivo -> archivo.name.startsWith("seg-") }!!.forEach {
        // Registers each file as a 1280×720 video/avc track whose sample bytes are the file's
        // name, so readers can tell segments apart.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(it.path), MediaFormat.createVideoFormat("video/avc", 1280, 720), it.name.toByteArray())
    }
}
