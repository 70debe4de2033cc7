/*
 * Robolectric tests that render EstudioPantalla in a bare ComponentActivity from a ModeloEstudio
 * built out of a MatchState, with every AccionesDeEstudio callback logging a string into hecho.
 * The callbacks never change the model, so the screen keeps its starting state, and each test
 * asserts the exact ordered log its taps produced. estudio keeps the controller in abierta, and
 * cerrar destroys it after each test. One test also checks the replay window functions directly.
 */
package com.briretix.tallycast.ui.estudio

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.briretix.tallycast.Pantalla
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.estudio.RelojDelPartido
import com.briretix.tallycast.estudio.acortarALoDisponible
import com.briretix.tallycast.ui.theme.LivestudioTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EstudioPantallaTest {
    /**
     * An ordered log of callback calls; JUnit makes a new instance for each test, so the log
     * starts empty every time.
     */
    private val hecho = mutableListOf<String>()
    private var repeticionPedida: EstadoDeLaRepeticion? = null

    private val acciones = AccionesDeEstudio(
        alPublicar = { hecho += "publicar" },
        alAlternarPanelDeEscenas = {},
        alElegirEscena = {},
        alSumarGol = { hecho += "gol+ $it" },
        alRestarGol = { hecho += "gol- $it" },
        alCorrerODetenerElReloj = { hecho += "reloj" },
        alElegirPeriodo = { hecho += "periodo $it" },
        alFijarElTiempo = { hecho += "tiempo $it" },
        alSumarCarrera = { hecho += "carrera+ $it" },
        alRestarCarrera = { hecho += "carrera- $it" },
        alBola = { hecho += "bola" },
        alStrike = { hecho += "strike" },
        alFoul = { hecho += "foul" },
        alOut = { hecho += "out" },
        alCambiarEntrada = { hecho += "entrada $it" },
        alFijarMitad = { hecho += "mitad $it" },
        alFijarCuenta = { b, s, o -> hecho += "cuenta $b $s $o" },
        alAlternarBase = { hecho += "base $it" },
        alPararLaEmision = { hecho += "parar" },
        alAlternarMicro = {},
        alAlternarZoom = {},
        alFijarZoom = {},
        alCambiarLaRepeticion = { repeticionPedida = it },
        alCerrarLaRepeticion = { hecho += "cerrar repeticion" },
        alEmitirLaRepeticion = { hecho += "emitir $it" },
    )

    /** El estado del estudio para [partido], como lo arma el estudio a partir del partido. */
    private fun estadoDe(partido: MatchState) = EstadoEstudio(
        hayPartido = true, equipo1 = partido.equipo1, equipo2 = partido.equipo2,
        marcador1 = partido.marcador1, marcador2 = partido.marcador2, deporte = partido.deporte,
        reloj = RelojDelPartido.de(partido, 0L), entrada = partido.entrada, mitad = partido.mitad,
        bolas = partido.bolas, strikes = partido.strikes, outs = partido.outs, bases = partido.bases,
    )

    /** Toca el botón cuyo nombre es justo [texto], buscando desde la ventana de más arriba. */
    private fun Pantalla.tocarJusto(texto: String): Pantalla {
        // WindowManagerGlobal lists every window root of the process, so dialogs and popups
        // outside the activity's decor view are searched too.
        val global = android.view.WindowManagerGlobal.getInstance()
        fun raices(v: View): List<ViewRootForTest> = (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { raices(v.getChildAt(it)) } else emptyList())
        fun nodos(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::nodos)
        // Roots are listed in the order they were added, so reversing puts the newest first; first
        // stops at the first match, so a dialog's button wins over the screen beneath it.
        val nodo = global.viewRootNames.mapNotNull { global.getRootView(it) }.reversed()
            .flatMap(::raices).flatMap { nodos(it.semanticsOwner.rootSemanticsNode) }
            .first { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    (n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
                        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }).contains(texto)
            }
        nodo.config[SemanticsActions.OnClick].action?.invoke()
        return esperar()
    }

    private var abierta: ActivityController<ComponentActivity>? = null

    /** El estudio se destruye al final: su tic del aire no debe seguir corriendo en la prueba siguiente. */
    @After
    fun cerrar() {
        abierta?.pause()?.stop()?.destroy()
        // Runs whatever the teardown left queued on the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun estudio(modelo: ModeloEstudio): Pantalla {
        val actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { abierta = it }.get()
        actividad.setContent { LivestudioTheme { EstudioPantalla(modelo, acciones) } }
        return Pantalla(actividad).esperar()
    }

    @Test
    fun elPanelDeFutbolLlevaGolesRelojPeriodoYTiempoConSuLado() {
        // 65,000 ms played is 65 s, shown as 1:05; Tigres is equipo1 and so side UNO, and Pumas is
        // DOS.
        val p = estudio(ModeloEstudio(estadoDe(MatchState(equipo1 = "Tigres", equipo2 = "Pumas", relojJugadoMs = 65_000))))
        assertTrue(p.muestra("1:05"))
        p.tocar("Sumar gol a Tigres").tocar("Restar gol a Pumas").tocar("Poner en marcha el reloj")
        // El periodo se elige en su selector, que se cierra al elegir.
        p.tocar("Pasar al siguiente período").tocar("2T")
        assertTrue(p.muestra("Sumar gol a Pumas"))
        // El tiempo se escribe mm:ss en el teclado.
        p.tocar("Escribir el tiempo")
        listOf("1", "2", "3", "4").forEach { p.tocar(it) }
        p.tocar("Listo")
        // Choosing 2T logs period 1, and typing 1, 2, 3, 4 gives 12:34, logged as 12 × 60 + 34 =
        // 754 seconds.
        assertEquals(listOf("gol+ UNO", "gol- DOS", "reloj", "periodo 1", "tiempo 754"), hecho)
    }

    @Test
    fun elPanelDeBeisbolLlevaCarrerasCuentaBasesYEntrada() {
        val partido = MatchState(deporte = Deporte.BEISBOL, equipo1 = "Leones", equipo2 = "Osos", bolas = 1, strikes = 2)
        val p = estudio(ModeloEstudio(estadoDe(partido)))
        // En la alta batea el visitante: la carrera es suya.
        p.tocar("Sumar carrera a Osos").tocar("Restar carrera a Osos")
        // Exact names keep Bola, Strike and Out apart from the count dots named Bolas: 3 and the
        // like.
        p.tocarJusto("Bola").tocarJusto("Strike").tocar("Foul").tocarJusto("Out")
        // Un punto fija la cuenta entera; el punto del valor actual la baja en uno.
        p.tocar("Bolas: 3").tocar("Strikes: 2").tocar("Outs: 1")
        p.tocar("Segunda base")
        p.tocar("Elegir entrada").tocar("Entrada siguiente").tocar("Baja").tocar("Listo")
        // The model never changes, so every count entry starts from 1 ball, 2 strikes and 0 outs:
        // Bolas: 3 logs 3 2 0; Strikes: 2 is the current value and drops to 1, logging 1 1 0;
        // Outs: 1 logs 1 2 1.
        assertEquals(
            listOf(
                "carrera+ DOS", "carrera- DOS", "bola", "strike", "foul", "out",
                "cuenta 3 2 0", "cuenta 1 1 0", "cuenta 1 2 1", "base 2", "entrada 1", "mitad BAJA",
            ),
            hecho,
        )
        // The header still shows the starting half and inning, since the callbacks only log.
        assertTrue(p.muestra("▲ Alta 1ª"))
    }

    @Test
    fun laVentanaDeLaRepeticionQuedaEnLoGrabado() {
        val disponible = 40_000L..120_000L
        // Un fragmento que se sale de lo grabado entra sin cambiar de largo.
        assertEquals(Fragmento(40_000, 50_000), acortarALoDisponible(Fragmento(20_000, 30_000), disponible, 120_000))
        // Lo grabado más corto que el fragmento lo acorta.
        assertEquals(Fragmento(100_000, 120_000), acortarALoDisponible(Fragmento(60_000, 120_000), 100_000L..120_000L, 120_000))
        // The fragment here is 10 s long. A mark at 60,000 gives 53,500 to 63,500, which is 6.5 s
        // before the mark and 3.5 s after it. Moving the end handle to 100,500 stops at 103,000,
        // so the shortest fragment allowed is 3 s.
        val rep = EstadoDeLaRepeticion(Fragmento(100_000, 110_000), 100_000, false, 120_000, emptyList(), disponible)
        // Una marca centra el fragmento con la mayor parte antes de ella.
        assertEquals(Fragmento(53_500, 63_500), rep.alElegirUnaMarca(60_000).fragmento)
        // Una manija no deja el fragmento más corto que el mínimo.
        assertEquals(Fragmento(100_000, 103_000), rep.alMoverElAsa(Asa.FIN, 100_500).fragmento)
        // La pantalla: la línea reemplaza al tanteador y la duración termina en lo último grabado.
        val p = estudio(ModeloEstudio(estadoDe(MatchState()).copy(repeticion = rep)))
        assertTrue(p.muestra("Fragmento elegido") && !p.muestra("Sumar gol"))
        // A 30 s length ending at the last recorded 120,000 ms gives 90,000 to 120,000.
        p.tocar("0:30")
        assertEquals(Fragmento(90_000, 120_000), repeticionPedida?.fragmento)
        p.tocar("Pasar repetición").tocar("Cancelar repetición")
        // emitir logs the unchanged starting fragment, then cancelling logs the close.
        assertEquals(listOf("emitir ${rep.fragmento}", "cerrar repeticion"), hecho)
    }

    @Test
    fun elChequeoAntesDeSalirDiceLoQueFalta() {
        val estado = estadoDe(MatchState()).copy(microSilenciado = true)
        // This gives no network, 12% battery and room for 3 h of recording, on top of the muted
        // microphone in the state.
        val p = estudio(ModeloEstudio(estado, sinRed = true, bateria = 12, horasDeGrabacion = 3))
        p.tocar("Salir al aire")
        // The check is asserted only after the main looper clock moves 2 s and its due tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        p.esperar()
        assertTrue(p.muestra("Revisa antes de salir"))
        assertTrue(p.textos().containsAll(listOf("Sin señal", "12%, conviene cargarla", "Alcanza para unas 3 h", "Silenciado")))
        p.tocar("Salir igual")
        assertEquals(listOf("publicar"), hecho)
    }

    @Test
    fun terminarPideConfirmacionAntesDeCortar() {
        val p = estudio(ModeloEstudio(estadoDe(MatchState()).copy(emitiendo = true)))
        p.tocar("Mantén presionado para terminar")
        assertTrue(p.muestra("¿Terminar la transmisión?"))
        p.tocar("Cancelar")
        assertTrue(hecho.isEmpty() && !p.muestra("¿Terminar la transmisión?"))
        // tocarJusto picks the button named exactly Terminar, not the dialog title that contains
        // the word.
        p.tocar("Mantén presionado para terminar").tocarJusto("Terminar")
        assertEquals(listOf("parar"), hecho)
    }
}
