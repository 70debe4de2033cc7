/*
 * Drives the update flow end to end under Robolectric. servidor() puts an apk in a temporary
 * folder, starts ServidorDeActualizaciones on it and stores its address in the app's preferences.
 * Each test writes version.json through anunciar, opens the portada, waits for the notice and taps
 * Actualizar. Results come from the activity start Robolectric recorded, the latest AlertDialog
 * and the cache file. The download runs off the main thread, so every wait goes through hasta. The
 * last test serves from a raw socket that pauses halfway through the apk.
 */
package com.briretix.tallycast

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.content.FileProvider
import com.briretix.tallycast.actualizacion.ServidorDeActualizaciones
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/** La búsqueda e instalación de una versión nueva, desde la portada, contra el stand-in del servidor. */
@RunWith(RobolectricTestRunner::class)
class ActualizacionTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; the server serves files from
     * its root.
     */
    @get:Rule
    val carpeta = TemporaryFolder()

    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Known apk content, compared byte for byte after download; its 100 000 bytes split into
     * exactly 50 000 at the half.
     */
    private val apk = ByteArray(100_000) { (it % 251).toByte() }
    private lateinit var servidor: ServidorDeActualizaciones

    @Before
    fun servidor() {
        // The file name matches the apk field that anunciar writes into version.json.
        File(carpeta.root, "tallycast-131.apk").writeBytes(apk)
        servidor = ServidorDeActualizaciones(carpeta.root).iniciar()
        // Stored before any activity is built, so the portada's check reads this address.
        app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit()
            .putString(InicioActivity.SERVIDOR_DE_ACTUALIZACIONES, servidor.direccion).commit()
        // FileProvider guarda por proceso la carpeta de cada autoridad; cada prueba tiene otra.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Runs after every test; the test that stops the server midway leaves it stopped here as well.
     */
    @After
    fun detener() = servidor.detener()

    /**
     * The default digest is the lowercase hex SHA-256 of apk, two characters per byte; tests pass
     * another value to expect a mismatch.
     */
    private fun anunciar(sha256: String = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }) =
        File(carpeta.root, "version.json").writeText(
            """{"versionCode":131,"versionName":"0.1.131","apk":"tallycast-131.apk","sha256":"$sha256"}""",
        )

    /** Abre la portada y espera el aviso de la version nueva. */
    private fun abrirConAviso(): Pair<InicioActivity, Pantalla> {
        // setup() runs create, start and resume, so the portada starts its version check before
        // the wait.
        val actividad = Robolectric.buildActivity(InicioActivity::class.java).setup().get()
        val pantalla = Pantalla(actividad)
        hasta(pantalla) { pantalla.muestra("Hay una versión nueva") }
        return actividad to pantalla
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so a condition
     * gets roughly five seconds before the test fails listing the current texts.
     */
    private fun hasta(pantalla: Pantalla, condicion: () -> Boolean) {
        repeat(500) {
            if (condicion()) return
            pantalla.esperar()
            Thread.sleep(10)
        }
        error("no llegó; en pantalla: ${pantalla.textos()}")
    }

    /** Espera el diálogo de [titulo] y lo devuelve. */
    private fun dialogo(pantalla: Pantalla, titulo: String): AlertDialog {
        // The latest dialog may be left from an earlier step, so its title is compared rather than
        // just its presence.
        hasta(pantalla) { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == titulo } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun laVersionNuevaSeBajaSeVerificaYAbreElInstalador() {
        anunciar()
        // With install permission granted, no permission dialog is expected before the installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val (actividad, pantalla) = abrirConAviso()
        pantalla.tocar("Actualizar")
        hasta(pantalla) { shadowOf(actividad).peekNextStartedActivity() != null }

        // nextStartedActivity removes the intent from the recorded list, unlike the peek used
        // while waiting.
        val instalador = shadowOf(actividad).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, instalador.action)
        assertEquals("application/vnd.android.package-archive", instalador.type)
        // The apk is handed over through the app's FileProvider authority, and the installer needs
        // read permission on that URI.
        assertEquals("com.briretix.tallycast.archivos", instalador.data?.authority)
        assertTrue(instalador.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, File(app.cacheDir, InicioActivity.NOMBRE_APK_DESCARGADO).readBytes())
    }

    @Test
    fun sinPermisoParaInstalarOfreceElAjuste() {
        anunciar()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val (actividad, pantalla) = abrirConAviso()
        pantalla.tocar("Actualizar")
        // The permission dialog's positive button must open the unknown-sources setting for this
        // package.
        dialogo(pantalla, "Falta un permiso").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        pantalla.esperar()
        val ajuste = shadowOf(actividad).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ajuste.action)
        assertEquals("package:com.briretix.tallycast", ajuste.dataString)
    }

    @Test
    fun unaDescargaQueNoCoincideNoSeInstala() {
        anunciar(sha256 = "0".repeat(64))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val (actividad, pantalla) = abrirConAviso()
        pantalla.tocar("Actualizar")
        // After the damaged-download dialog, no file may remain in the cache and no installer may
        // have started.
        dialogo(pantalla, "Descarga dañada")
        assertFalse(File(app.cacheDir, InicioActivity.NOMBRE_APK_DESCARGADO).exists())
        assertNull(shadowOf(actividad).nextStartedActivity)
    }

    @Test
    fun unAvisoIlegibleYUnServidorCaidoTerminanEnSusAvisos() {
        anunciar()
        val (_, pantalla) = abrirConAviso()
        // The notice is already on screen; the JSON is truncated now, so the tap must fetch it
        // again to reach the unreadable-notice dialog.
        File(carpeta.root, "version.json").writeText("{\"versionCode\": 131")
        pantalla.tocar("Actualizar")
        dialogo(pantalla, "Aviso ilegible")
        assertFalse(pantalla.esperar().muestra("Hay una versión nueva"))

        // Second half: a fresh notice and activity, then the server is stopped before the tap.
        anunciar()
        val (actividad, otra) = abrirConAviso()
        servidor.detener()
        otra.tocar("Actualizar")
        dialogo(otra, "No se pudo actualizar").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        otra.esperar()
        // The failure dialog's positive button starts an activity whose data is the apk path on
        // the same server.
        assertEquals("${servidor.direccion}/tallycast.apk", shadowOf(actividad).nextStartedActivity.dataString)
    }

    @Test
    fun cerrarLaPortadaAMitadDeLaBajadaNoAvisaNingunFallo() {
        anunciar()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Holds back the apk's second half until the test releases it.
        val sigue = CountDownLatch(1)
        // Port 0 picks a free loopback port; a backlog of 0 uses the system default.
        val enchufe = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))
        try {
            servirAMedias(enchufe, sigue)
            app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit()
                .putString(InicioActivity.SERVIDOR_DE_ACTUALIZACIONES, "http://127.0.0.1:${enchufe.localPort}").commit()
            // Keeps the controller so the activity can be destroyed in the middle of the download.
            val control = Robolectric.buildActivity(InicioActivity::class.java).setup()
            val pantalla = Pantalla(control.get())
            hasta(pantalla) { pantalla.muestra("Hay una versión nueva") }
            pantalla.tocar("Actualizar")
            // The server stops at exactly 50 000 of 100 000 bytes, so the progress reads 50%.
            hasta(pantalla) { pantalla.muestra("Bajando… 50%") }
            val descarga = File(app.cacheDir, InicioActivity.NOMBRE_APK_DESCARGADO)
            assertTrue(descarga.exists())

            // La portada se cierra con la bajada a medias; después llega el resto.
            control.destroy()
            // Released only after destroy, so the rest of the apk reaches a download whose screen
            // is gone.
            sigue.countDown()
            // The partial file must be deleted, and no failure dialog may appear.
            hasta(pantalla) { !descarga.exists() }
            assertNull(ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title })
        } finally {
            // Released again so the server thread is never left blocked when an assertion fails;
            // counting down an open latch does nothing.
            sigue.countDown()
            // Closing the socket makes accept throw, which ends the server loop.
            enchufe.close()
        }
    }

    /**
     * Atiende en [enchufe] de a un pedido: el aviso entero y, del apk, la mitad; la otra mitad
     * recién cuando se abre [sigue].
     */
    private fun servirAMedias(enchufe: ServerSocket, sigue: CountDownLatch) = thread(isDaemon = true) {
        while (true) {
            // Once the socket is closed, accept fails, getOrNull yields null and the loop breaks.
            val conexion = runCatching { enchufe.accept() }.getOrNull() ?: break
            // Errors on one connection are swallowed so the loop keeps accepting.
            runCatching {
                conexion.use {
                    val pedido = it.getInputStream().bufferedReader()
                    // The request line's second word is the path; only paths ending in .apk are
                    // held back.
                    val esApk = pedido.readLine().split(" ")[1].endsWith(".apk")
                    // Reads headers up to the blank line that ends them, or up to end of stream.
                    while (!pedido.readLine().isNullOrEmpty()) Unit
                    // version.json is read per request, so whatever the test last wrote is served.
                    val cuerpo = if (esApk) apk else File(carpeta.root, "version.json").readBytes()
                    val salida = it.getOutputStream()
                    // Content-Length states the full size while only half is written first, so the
                    // client keeps waiting for the rest.
                    salida.write("HTTP/1.1 200 OK\r\nContent-Length: ${cuerpo.size}\r\nConnection: close\r\n\r\n".toByteArray())
                    salida.write(cuerpo, 0, cuerpo.size / 2)
                    salida.flush()
                    // The notice's second half follows at once; the apk's waits on sigue.
                    if (esApk) sigue.await()
                    salida.write(cuerpo, cuerpo.size / 2, cuerpo.size - cuerpo.size / 2)
                }
            }
        }
    }
}
