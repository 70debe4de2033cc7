/*
 * Drives the studio end to end under Robolectric with native graphics. Each test writes what the
 * setup wizard leaves, opens MainActivity and goes on air against a loopback ServerSocket. The
 * private fields estudio and multiStream are read by reflection to check the studio's state and
 * the encoder's GL filter and video source. Connection events arrive on other threads, so esperar
 * polls in real time while idling the main looper, and pasar advances the looper's virtual clock.
 * Opened activities are torn down and the socket is closed after each test.
 */
package com.briretix.tallycast.estudio

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import com.briretix.tallycast.InicioActivity
import com.briretix.tallycast.MainActivity
import com.briretix.tallycast.Pantalla
import com.briretix.tallycast.R
import com.briretix.tallycast.registrarLosSegmentos
import com.briretix.tallycast.sinServidorDeActualizaciones
import com.briretix.tallycast.core.Bases
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.EscenasDeFabrica
import com.briretix.tallycast.core.EstadoConexion
import com.briretix.tallycast.core.Lado
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.StreamProtocol
import com.briretix.tallycast.core.TipoDestino
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.EscenasGuardadas
import com.briretix.tallycast.data.EstadoDelPartido
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.data.Partido
import com.briretix.tallycast.streaming.LivePublisher
import com.briretix.tallycast.streaming.StreamingService
import com.briretix.tallycast.ui.ReanudarElPartido
import com.briretix.tallycast.ui.DibujoDeLaEscena
import com.briretix.tallycast.ui.equiposAlAireDeLaApp
import com.briretix.tallycast.ui.escenaEmitidaDe
import com.briretix.tallycast.ui.escenas.EditorDeEscenaEnElEstudioActivity
import com.briretix.tallycast.ui.preparacion.ArranqueAlEstudio
import com.pedro.encoder.input.sources.video.Camera2Source
import com.pedro.encoder.input.sources.video.VideoFileSource
import com.pedro.encoder.utils.gl.TranslateTo
import com.pedro.library.multiple.MultiStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork

/** El estudio a través de MainActivity, con lo que deja el asistente y un servidor propio en esta máquina. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EstudioTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same preferences file the app reads, so what the tests write is what the studio
     * finds.
     */
    private val prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)
    private val biblioteca = Biblioteca(GuardadoEnPreferencias(prefs))
    /**
     * Port 0 takes any free port, bound on loopback so that propio can point an RTMP output at it.
     */
    private val servidor = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    private val abiertas = mutableListOf<ActivityController<MainActivity>>()

    /** Cada estudio abierto se destruye al final, para que su ventana no quede para la prueba siguiente. */
    private fun abrir() = Robolectric.buildActivity(MainActivity::class.java).setup().also { abiertas += it }

    @After
    fun cerrar() {
        abiertas.forEach { it.pause().stop().destroy() }
        // Nothing is left pending on the main thread for the next test's screens.
        shadowOf(Looper.getMainLooper()).idle()
        servidor.close()
    }

    private fun propio(puerto: Int) =
        Destino(null, "", TipoDestino.A_MANO, StreamEndpoint(StreamProtocol.RTMP, "rtmp://127.0.0.1:$puerto/live/clave"))

    /** Lo que escribe el asistente al pasar al estudio, con los permisos dados. */
    private fun armar(vararg destinos: Destino, deporte: Deporte = Deporte.FUTBOL) {
        // The saved match links the two teams by id, and the start data carries the same names in
        // horizontal orientation.
        val local = biblioteca.nuevoEquipo("Tigres", deporte = deporte).also(biblioteca::guardarEquipo)
        val visitante = biblioteca.nuevoEquipo("Pumas", deporte = deporte).also(biblioteca::guardarEquipo)
        biblioteca.guardarPartido(Partido(local.id, visitante.id))
        ArranqueAlEstudio(app, prefs).arrancar(deporte, "Tigres", "Pumas", Orientacion.HORIZONTAL, destinos.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Private fields are read by reflection, so a rename in MainActivity fails here only when the
     * test runs.
     */
    private val MainActivity.estudio: Estudio
        get() = MainActivity::class.java.getDeclaredField("estudio").apply { isAccessible = true }.get(this) as Estudio

    /**
     * multiStream is the publisher's encoder, whose GL filters and video source the tests inspect.
     */
    private fun MainActivity.motor() = estudio.publisher.let {
        it.javaClass.getDeclaredField("multiStream").apply { isAccessible = true }.get(it) as MultiStream
    }

    /** El estudio abierto y al aire contra el servidor propio, con [otros] destinos además. */
    private fun alAire(vararg otros: Destino, deporte: Deporte = Deporte.FUTBOL): MainActivity {
        armar(propio(servidor.localPort), *otros, deporte = deporte)
        val actividad = abrir().get()
        // Publishing is requested through the actions rather than by tapping the button.
        actividad.acciones.alPublicar()
        // Returns once any output reports AL_AIRE.
        esperar { actividad.estudio.estado.value.salidas.any { it.estado == EstadoConexion.AL_AIRE } }
        return actividad
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, without waiting in real
     * time.
     */
    private fun pasar(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** El marcador de la escena en vivo tal como lo dibuja el editor para [partido]. */
    private fun dibujado(partido: MatchState) = DibujoDeLaEscena.bitmap(
        app, EscenasDeFabrica.enVivo,
        escenaEmitidaDe(EscenasDeFabrica.enVivo, partido, equiposAlAireDeLaApp(app).resolver("Tigres", "Pumas"), { null }).datos,
        1280, 720,
    )

    /**
     * The encoder must carry exactly one GL filter, and its image is the drawn scoreboard compared
     * against dibujado.
     */
    private fun MainActivity.marcadorAlAire() = motor().glInterface.filters.single().image!!

    /** Los avisos de conexión llegan de otros hilos y se entregan en el principal. */
    private fun esperar(condicion: () -> Boolean) {
        // The limit is ten seconds in nanoseconds, and past it check throws with the message.
        val limite = System.nanoTime() + 10_000_000_000
        while (!condicion()) {
            check(System.nanoTime() < limite) { "no llegó a tiempo" }
            shadowOf(Looper.getMainLooper()).idle()
            // Each pass runs the main thread's queued work, then sleeps 20 ms so the other threads
            // can deliver.
            Thread.sleep(20)
        }
    }

    @Test
    fun saleAlAireCambiaYEditaLaEscenaTerminaYQuedaParaReanudar() {
        // The port is freed as soon as it is read, so nobody listens there and that output is
        // refused.
        val cerrado = ServerSocket(0).use { it.localPort }
        armar(propio(servidor.localPort), propio(cerrado))
        val actividad = abrir().get()
        val pantalla = Pantalla(actividad).esperar()
        val estado = actividad.estudio.estado

        // Going live first shows a check, and the test confirms going out anyway.
        pantalla.tocar(app.getString(R.string.studio_go_live)).tocar(app.getString(R.string.estudio_chequeo_salir_igual))
        // One output reaches the listener; the refused one keeps retrying with its notice up.
        esperar { estado.value.salidas.any { it.estado == EstadoConexion.AL_AIRE } && estado.value.mensaje != null }
        assertTrue(pantalla.esperar().muestra(app.getString(R.string.emision_conexion_rechazada).uppercase()))
        // Going on air starts StreamingService and marks the saved match EN_CURSO.
        assertEquals(StreamingService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(EstadoDelPartido.EN_CURSO, biblioteca.partido()?.estado)

        // Another scene goes on air as a full-frame plate, and back.
        pantalla.tocar(app.getString(R.string.escena_pildora_cambiar)).tocar("Pausa")
        // 200 ms of looper time lets the scene change reach the encoder.
        pasar(200)
        assertEquals("pausa", estado.value.escenaActiva.id)
        // The full-frame plate goes out as a single filter centred in the picture.
        assertEquals(TranslateTo.CENTER, actividad.motor().glInterface.filters.single().translateTo)
        pantalla.tocar(app.getString(R.string.estudio_poner_al_aire, "En vivo")).tocar(app.getString(R.string.escenas_editar))
        // The editor opens for a result and names the scene en-vivo.
        val editor = shadowOf(actividad).nextStartedActivityForResult
        assertEquals(EditorDeEscenaEnElEstudioActivity::class.java.name, editor.intent.component?.className)
        assertEquals("en-vivo", editor.intent.getStringExtra("escena"))
        // The editor saves the scene without its scoreboard; the studio puts it on air as saved.
        val guardadas = EscenasGuardadas(GuardadoEnPreferencias(prefs))
        // Writes what the editor would save, with en-vivo losing every Marcador in every
        // orientation.
        guardadas.guardar(guardadas.leer().map { e -> if (e.id != "en-vivo") e else e.copy(capas = e.capas.mapValues { it.value.filterNot { c -> c is Marcador } }) })
        // The studio reloads the saved scene when the editor returns RESULT_OK with its id.
        shadowOf(actividad).receiveResult(editor.intent, Activity.RESULT_OK, Intent().putExtra("escena", "en-vivo"))
        pasar(300)
        assertTrue(estado.value.escenaActiva.capas.values.flatten().none { it is Marcador })
        // The scene still goes out as one filter, at x 0 with scale 100.
        assertEquals(listOf(0f, 100f), actividad.motor().glInterface.filters.single().let { listOf(it.positionX, it.scaleX) })

        // Stopping finishes the activity, returns to InicioActivity, stops the service and leaves
        // the match ready to resume by team names.
        actividad.acciones.alPararLaEmision()
        esperar { actividad.isFinishing }
        assertEquals("com.briretix.tallycast.InicioActivity", shadowOf(actividad).nextStartedActivity.component?.className)
        assertEquals(StreamingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(ReanudarElPartido(prefs, app).reanudar("Tigres", "Pumas"))
    }

    @Test
    fun losGolesYElRelojLleganAlMarcadorAlAire() {
        val actividad = alAire()
        with(actividad.acciones) {
            // Two goals for side one and one for side two make the score 2-1, and then the clock
            // starts.
            alSumarGol(Lado.UNO)
            alSumarGol(Lado.UNO)
            alSumarGol(Lado.DOS)
            alCorrerODetenerElReloj()
        }
        // The match clock runs on the wall clock; a tick redraws the scoreboard with it.
        Thread.sleep(1_500)
        // Looper time lets the tick redraw, and 1.5 s of wall time shows as 1 whole second.
        pasar(1_000)
        val reloj = actividad.estudio.estado.value.reloj
        assertTrue(reloj.corriendo && reloj.segundos == 1)
        // The on-air image must equal the editor's drawing of 2-1 with 1 000 ms played.
        assertTrue(actividad.marcadorAlAire().sameAs(dibujado(MatchState(Deporte.FUTBOL, "Tigres", "Pumas", 2, 1, relojJugadoMs = 1_000))))
    }

    @Test
    fun unaBasePorBolasYTresOutsCambianLaMitadEnElMarcadorAlAire() {
        val actividad = alAire(deporte = Deporte.BEISBOL)
        val beisbol = MatchState(Deporte.BEISBOL, "Tigres", "Pumas")
        // Four balls make a walk, which puts the batter on first.
        repeat(4) { actividad.acciones.alBola() }
        assertTrue(actividad.marcadorAlAire().sameAs(dibujado(beisbol.copy(bases = Bases(primera = true)))))
        // Three outs end the top half, and the drawing expects empty bases in the bottom half.
        repeat(3) { actividad.acciones.alOut() }
        assertEquals(Mitad.BAJA, actividad.estudio.estado.value.mitad)
        assertTrue(actividad.marcadorAlAire().sameAs(dibujado(beisbol.copy(mitad = Mitad.BAJA))))
    }

    @Test
    fun laRepeticionSaleAlAireVuelveAlVivoYLaGrabacionQuedaAlTerminar() {
        // GRABAR records alongside the loopback output.
        val actividad = alAire(Destino.GRABAR)
        val estado = actividad.estudio.estado
        repeat(2) {
            // Each 5 s of looper time ends by closing the open segment, so the replay has two
            // segments.
            pasar(5_000)
            assertTrue(actividad.estudio.publisher.cerrarElSegmentoAbierto())
        }
        registrarLosSegmentos(app)
        actividad.acciones.alAbrirLaRepeticion()
        // Waits until the replay has finished loading.
        esperar { estado.value.repeticion?.cargando == false }
        actividad.acciones.alEmitirLaRepeticion(estado.value.repeticion!!.fragmento)
        esperar { estado.value.aire is Aire.EnRepeticion }
        // During the replay the encoder reads from a video file instead of the camera.
        assertTrue(actividad.motor().videoSource is VideoFileSource)
        actividad.acciones.alVolverAlVivo()
        // Back live, the source is the camera again.
        esperar { estado.value.aire == Aire.EnVivo && actividad.motor().videoSource is Camera2Source }

        actividad.acciones.alPararLaEmision()
        esperar { actividad.isFinishing }
        // After stopping, the movies folder holds one non-empty recording.
        assertTrue(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.listFiles()!!.single().length() > 0)
    }

    @Test
    fun elPanelMuestraLaSalidaYLosAvisosCambianSinRedYConPocaBateria() {
        val actividad = alAire()
        val pantalla = Pantalla(actividad).esperar()
        val salida = app.getString(R.string.pulido_destino_servidor)
        // The panel's content description for the server output says that it is on air.
        assertTrue(pantalla.muestra(app.getString(R.string.cd_destino_estado, salida, app.getString(R.string.salida_al_aire))))
        val red = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        red.setActiveNetworkInfo(null)
        // The network goes: no active network and the app's callback hears it.
        red.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        pantalla.esperar()
        // Without a network, both the no-connection notice and the estudio_red_sigue text naming
        // the output appear.
        assertTrue(pantalla.muestra(app.getString(R.string.estudio_sin_conexion)))
        assertTrue(pantalla.muestra(app.getString(R.string.estudio_red_sigue, salida)))
        // With the network back, a battery at 15% not charging is the notice.
        red.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100))
        pantalla.esperar()
        assertTrue(pantalla.muestra(app.getString(R.string.estudio_bateria_avisar, 15).uppercase()))
        assertTrue(pantalla.muestra(app.getString(R.string.estudio_bateria_aviso, 21)))
    }

    @Test
    fun conElExtraDePruebaSaleElArchivoEnVezDeLaCamara() {
        // Writes a 16-byte file under the name the publisher looks for as its test video.
        val archivo = File(app.filesDir, LivePublisher.NOMBRE_VIDEO_DE_PRUEBA).apply { writeBytes(ByteArray(16)) }
        sinServidorDeActualizaciones(app)
        try {
            // Opening InicioActivity with the test-source extra turns on the process-wide flag
            // before the studio opens.
            Robolectric.buildActivity(InicioActivity::class.java, Intent().putExtra(LivePublisher.EXTRA_FUENTE_DE_PRUEBA, true)).setup().destroy()
            val fuente = alAire().motor().videoSource
            // The studio's video source is that file rather than the camera.
            assertEquals(Uri.fromFile(archivo), (fuente as VideoFileSource).uri)
        } finally {
            // The flag lives in the process and nothing turns it off; the tests after this one film the camera.
            LivePublisher::class.java.getDeclaredField("fuenteDePrueba").apply { isAccessible = true }.setBoolean(null, false)
        }
    }

    @Test
    fun elMicroSilenciadoSigueAlReabrirYElZoomDaUnPaso() {
        armar(propio(servidor.localPort))
        val primera = abrir()
        // The mic is muted in the first studio, which is then destroyed and removed from abiertas
        // so that cerrar does not destroy it again.
        primera.get().acciones.alAlternarMicro()
        primera.pause().stop().destroy()
        abiertas.remove(primera)
        val segunda = abrir().get()
        // The reopened studio shows the button to unmute, so the mute was kept.
        assertTrue(Pantalla(segunda).esperar().muestra(app.getString(R.string.btn_micro_activar)))
        segunda.acciones.alFijarZoom(2f)
        // The zoom step reaches the state as 2.
        assertEquals(2f, segunda.estudio.estado.value.zoom.actual)
    }

    @Test
    fun elDobleToqueAlternaElModoCompactoYUnaPinzaLentaSumaSuZoomSobreLaImagen() {
        armar(propio(servidor.localPort))
        val actividad = abrir().get()
        val pantalla = Pantalla(actividad).esperar()
        assertTrue(actividad.estudio.estado.value.zoom.ofrecido)
        // Two taps on the picture above the controls' sheet, as a finger gives them: down and up, twice.
        val vista = actividad.window.decorView
        val inicio = SystemClock.uptimeMillis()
        // Down and up at 0, 50, 150 and 200 ms, all at (40, 15) px, make the double tap.
        listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP)
            .forEach { (ms, accion) -> vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + ms, accion, 40f, 15f, 0)) }
        // Compact mode shows a button to bring the controls back, and tapping it hides that button
        // again.
        pantalla.esperar().tocar(app.getString(R.string.estudio_mostrar_controles))
        assertFalse(pantalla.muestra(app.getString(R.string.estudio_mostrar_controles)))

        // Two fingers on the picture spread apart slowly, a second later: each move widens the gap
        // by half a percent.
        fun dedos(ms: Long, accion: Int, medio: Float, vararg x: Float) = MotionEvent.obtain(
            inicio + 1_000, inicio + 1_000 + ms, accion, x.size,
            Array(x.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(x.size) { MotionEvent.PointerCoords().apply { this.x = medio + x[it]; y = 15f; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0,
        ).also { vista.dispatchTouchEvent(it) }
        // The fingers start 20 px on either side of 60, at 40 and 80 px.
        val medio = 60f
        dedos(0, MotionEvent.ACTION_DOWN, medio, -20f)
        // ACTION_POINTER_DOWN with index 1 shifted in marks the second finger landing.
        dedos(10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), medio, -20f, 20f)
        var lado = 20f
        // Forty moves 10 ms apart each push both fingers 0.5% further from the middle.
        repeat(40) {
            lado *= 1.005f
            dedos(20L + 10 * it, MotionEvent.ACTION_MOVE, medio, -lado, lado)
        }
        // The second finger lifts, then the first.
        dedos(500, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), medio, -lado, lado)
        dedos(510, MotionEvent.ACTION_UP, medio, -lado)
        pantalla.esperar()
        // 1.005^40 is about 1.22: the small steps add up to a zoom the camera was asked for.
        val camara = actividad.motor().videoSource as Camera2Source
        // The check asks only for more than 1.15, below the 1.22 that the spread reached.
        assertTrue("zoom pedido a la cámara: ${camara.getZoom()}", camara.getZoom() > 1.15f)
    }
}
