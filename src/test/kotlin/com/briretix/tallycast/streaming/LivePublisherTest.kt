/*
 * Publishes through LivePublisher to a real TCP listener on loopback and checks what the engine
 * does. Each test starts one RTMP output aimed at that listener, or at a closed port. It then
 * drives the Robolectric main looper until the connection callbacks arrive, because they are
 * delivered there. Apart from connection state, the tests check the overlay filters on the
 * MultiStream engine, read by reflection. They also cover 5 s segments rotating into a ring, the
 * recording that joins those segments, and a replay that swaps the camera for a video file and
 * back again. Every test ends in soltar, so no engine or socket carries over.
 */
package com.briretix.tallycast.streaming

import android.graphics.Bitmap
import android.os.Looper
import com.briretix.tallycast.core.EstadoConexion
import com.briretix.tallycast.core.LugarEnElCuadro
import com.briretix.tallycast.core.Placa
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.StreamProtocol
import com.briretix.tallycast.registrarLosSegmentos
import com.briretix.tallycast.ui.estudio.Fragmento
import com.pedro.encoder.input.sources.video.Camera2Source
import com.pedro.encoder.input.sources.video.VideoFileSource
import com.pedro.encoder.utils.gl.TranslateTo
import com.pedro.library.multiple.MultiStream
import com.pedro.library.view.OpenGlView
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** El motor a través de LivePublisher, con un servidor que escucha en esta máquina. */
@RunWith(RobolectricTestRunner::class)
class LivePublisherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val publisher = LivePublisher(app)
    /**
     * Port 0 makes the OS pick a free port, with a backlog of 50, bound to loopback only. accept
     * is never called, so connects complete into the backlog, and that alone is enough for the
     * output to reach AL_AIRE in the first test.
     */
    private val servidor = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    @After
    fun soltar() {
        // Runs after every test, including a failed one, so the publisher's engine is freed and
        // the port is closed before the next test builds new ones.
        publisher.releaseNow()
        servidor.close()
    }

    /**
     * start is a suspend function, hence runBlocking. The single output is named "propio" and its
     * preview surface is a fresh OpenGlView on the application context.
     */
    private fun emitirA(puerto: Int) = runBlocking {
        val direccion = StreamEndpoint(StreamProtocol.RTMP, "rtmp://127.0.0.1:$puerto/live/clave")
        publisher.start(listOf(SalidaEmision("propio", direccion)), OpenGlView(app))
    }

    /** Los avisos de conexión llegan de otros hilos y se entregan en el principal. */
    private fun esperar(condicion: () -> Boolean) {
        // Polls for up to 10 s. Each round delivers the pending main-looper messages and then
        // sleeps 20 ms so the network threads can progress. On timeout, check throws
        // IllegalStateException with "no llegó a tiempo".
        val limite = System.currentTimeMillis() + 10_000
        while (!condicion()) {
            check(System.currentTimeMillis() < limite) { "no llegó a tiempo" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Advances the paused main-looper clock by ms and runs whatever falls due, with no real
     * waiting. The segment lengths and overlay changes below are timed in this virtual clock.
     */
    private fun pasar(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The field is replaced for each session, so motor() must be called again after stop and
     * start, as the last check of the filter test does, rather than keeping an old reference.
     */
    private fun motor() = LivePublisher::class.java.getDeclaredField("multiStream")
        .apply { isAccessible = true }.get(publisher) as MultiStream

    /** Two segments of 5 s each go into the ring; a third stays open. All three can be read. */
    private fun rotarDosSegmentos() {
        // Each round closes the open segment after 5000 virtual ms. The result is seg-0000 and
        // seg-0001 closed, while seg-0002 stays open, as the recording test's expected
        // concatenation shows.
        repeat(2) {
            pasar(5_000)
            assertTrue(publisher.cerrarElSegmentoAbierto())
        }
        registrarLosSegmentos(app)
    }

    @Test
    fun unaSalidaQueConectaQuedaAlAire() {
        val conectadas = mutableListOf<String>()
        publisher.alConectarUnaSalida = { conectadas += it }
        emitirA(servidor.localPort)

        // Waits for the first callback only. The exact list then also proves that the output was
        // reported once and under its own name.
        esperar { conectadas.isNotEmpty() }
        assertEquals(listOf("propio"), conectadas)
        assertEquals(EstadoConexion.AL_AIRE, publisher.estados.single().estado)
        assertTrue(publisher.isStreaming && publisher.algunaAlAire)
    }

    @Test
    fun unaSalidaRechazadaFallaConSuMotivoYReintenta() {
        // use closes the socket as soon as its port has been read. That leaves a port with nothing
        // listening, so the RTMP connect is refused.
        val cerrado = ServerSocket(0).use { it.localPort }
        val fallos = mutableListOf<Pair<FalloDeEmision, String>>()
        publisher.alFallarUnaSalida = { _, fallo, motivo -> fallos += fallo to motivo }
        emitirA(cerrado)

        // The second failure comes from the retry asked after the first.
        esperar { fallos.size >= 2 }
        // The assert message is the motivo itself, so a mismatch prints the real error text.
        assertEquals(FalloDeEmision.RECHAZADA, fallos.first().first)
        assertTrue(fallos.first().second, fallos.first().second.contains("refused", ignoreCase = true))
        // While the retry is pending, the single output's state is CONECTANDO, not a failed state.
        assertEquals(EstadoConexion.CONECTANDO, publisher.estados.single().estado)
    }

    @Test
    fun unRechazoDelServidorTrasEstarAlAireTerminaLaPublicacion() {
        val badName = "NetStream.Publish.BadName"
        // clasificar is called directly. The same BadName text gives PUBLICACION_TERMINADA with
        // (true, 300) and RECHAZADA with (false, 0), and "Broken pipe" with (true, 300) gives
        // CAIDA. The result therefore depends on the message and on both other arguments.
        assertEquals(FalloDeEmision.PUBLICACION_TERMINADA, DiagnosticoDeEmision.clasificar(badName, true, 300))
        assertEquals(FalloDeEmision.CAIDA, DiagnosticoDeEmision.clasificar("Broken pipe", true, 300))
        assertEquals(FalloDeEmision.RECHAZADA, DiagnosticoDeEmision.clasificar(badName, false, 0))
    }

    @Test
    fun losFiltrosSiguenAlMarcadorElCarruselYLaPlaca() {
        emitirA(servidor.localPort)
        val motor = motor()
        // A lambda, so every call re-reads the filter list after each change.
        val imagenes = { motor.glInterface.filters.map { it.image } }
        val marcador = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888)
        val carrusel = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)

        publisher.setMarcador(marcador, LugarEnElCuadro(0.1f, 0.05f, 0.5f, 0.1f), 0.8f)
        publisher.setCarrusel(carrusel, LugarEnElCuadro(0.7f, 0.7f, 0.25f, 0.25f))
        val filtro = motor.glInterface.filters.single { it.image === marcador }
        // The placement fractions come out as percentages with the same axes: width 0.5 becomes
        // scaleX 50, height 0.1 becomes scaleY 10, x 0.1 becomes positionX 10 and y 0.05 becomes
        // positionY 5. The alpha 0.8 passes through unchanged.
        assertEquals(listOf(0.8f, 50f, 10f, 10f, 5f), listOf(filtro.alpha, filtro.scaleX, filtro.scaleY, filtro.positionX, filtro.positionY))
        // The list order follows the call order: the marcador filter first, then the carrusel
        // filter.
        assertEquals(listOf(marcador, carrusel), imagenes())

        // A placa covers both; its filter fills the frame centred.
        publisher.setPlaca(Placa("Entretiempo", ""))
        // The placa change is applied on the main looper, hence the pause before the filters are
        // read.
        pasar(100)
        assertEquals(TranslateTo.CENTER, motor.glInterface.filters.single().translateTo)

        publisher.setPlaca(null)
        pasar(200)
        // Compared as a set: removing the placa restores both overlays, but their order is not
        // checked.
        assertEquals(setOf(marcador, carrusel), imagenes().toSet())

        publisher.setMarcador(null, null)
        pasar(100)
        // setMarcador(null, null) drops only the marcador filter and leaves the carrusel.
        assertEquals(listOf(carrusel), imagenes())

        // The carousel wish outlives the session and mounts again on the next engine.
        runBlocking { publisher.stop() }
        emitirA(servidor.localPort)
        pasar(100)
        // A fresh engine after stop and start, yet the carrusel is mounted again. The marcador is
        // absent because it was cleared before the stop.
        assertEquals(listOf(carrusel), motor().glInterface.filters.map { it.image })
    }

    @Test
    fun losSegmentosRotanAlAnilloYLaGrabacionLosUne() {
        emitirA(servidor.localPort)
        val destino = File(app.filesDir, "partido.mp4")
        // The stream must stay open until stop returns, because startRecord receives only its file
        // descriptor. That is why close comes after stop.
        val archivo = FileOutputStream(destino)
        publisher.startRecord(archivo.fd)
        rotarDosSegmentos()

        val tramos = publisher.tramosDeLaPrevia(Fragmento(0, 120_000), publisher.fronteraDeLaRepeticion()!!)
        assertEquals(listOf("seg-0000.mp4", "seg-0001.mp4"), tramos.map { File(it.ruta).name })
        // The two closed segments map to 110 000–115 000 and 115 000–120 000 ms. Their starts plus
        // the last end give [110000, 115000, 120000]. The open seg-0002 is not listed.
        assertEquals(listOf(110_000L, 115_000L, 120_000L), tramos.map { it.desdeMs } + tramos.last().hastaMs)

        assertTrue(runBlocking { publisher.stop() })
        archivo.close()
        // The samples of the two closed segments and of the one still open, in order.
        assertEquals("seg-0000.mp4seg-0001.mp4seg-0002.mp4", destino.readText())
        // After stop, the segment directory is emptied.
        assertEquals(emptyList<String>(), File(app.filesDir, "segmentos").list()!!.toList())

        // Released at once, a recording ends without a file.
        emitirA(servidor.localPort)
        FileOutputStream(File(app.filesDir, "otro.mp4")).use {
            publisher.startRecord(it.fd)
            // releaseNow is called right after startRecord, while the stream is still open.
            publisher.releaseNow()
        }
        assertFalse(publisher.isRecording)
    }

    @Test
    fun laRepeticionUneSusTomasSaleAlAireYVuelveLaCamara() {
        emitirA(servidor.localPort)
        rotarDosSegmentos()
        var volvio = false
        publisher.alVolverLaCamara = { volvio = true }

        // One second across the cut between the two segments.
        val tomas = publisher.tomasPara(Fragmento(114_500, 115_500), publisher.fronteraDeLaRepeticion()!!)
        assertTrue(runBlocking { publisher.emitirLaRepeticion(tomas) })
        val clip = File((motor().videoSource as VideoFileSource).uri.path!!)
        assertEquals("repeticion", clip.parentFile!!.name)
        // The clip lives in a "repeticion" directory, and its text shows that both segments were
        // joined in order.
        assertEquals("seg-0000.mp4seg-0001.mp4", clip.readText())

        // The camera comes back on its own once the clip ends. The callback is delivered on the
        // main looper, so esperar is needed rather than a single check.
        esperar { volvio }
        assertTrue(motor().videoSource is Camera2Source)
    }
}
