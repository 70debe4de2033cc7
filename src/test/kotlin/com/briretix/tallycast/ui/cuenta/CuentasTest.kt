/*
 * Runs the YouTube and Facebook account and broadcast flows against ServidorDePlataformas, a local
 * HTTP server started for each test. conServidor writes that server's address into the preference
 * keys for the Google accounts, Google API and Facebook graph endpoints, and into the
 * LoginManager.SERVICIO system property. Some tests drive FlujoDeCuenta, PublicacionYoutube and
 * PublicacionFacebook directly. Others run AsistenteActivity through Pantalla: the browser
 * redirect is followed by hand and its target is fed to RetornoDeLaCuentaActivity. The opt-in
 * covers the window-recomposer APIs used to stop popup polling from keeping the main looper busy.
 */
@file:OptIn(InternalComposeUiApi::class)

package com.briretix.tallycast.ui.cuenta

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import coil3.SingletonImageLoader
import com.briretix.tallycast.MainActivity
import com.briretix.tallycast.Pantalla
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.CuentaConectada
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.FlujoDeCuenta
import com.briretix.tallycast.core.auth.InicioDeConexion
import com.briretix.tallycast.core.auth.ParPaginaFacebook
import com.briretix.tallycast.core.auth.PublicacionFacebook
import com.briretix.tallycast.core.auth.PublicacionYoutube
import com.briretix.tallycast.core.auth.ResultadoDifusion
import com.briretix.tallycast.core.auth.TransporteHttpUrl
import com.briretix.tallycast.core.auth.VisibilidadDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.Equipo
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.plataformas.ServidorDePlataformas
import com.briretix.tallycast.ui.Destinos
import com.briretix.tallycast.ui.preparacion.AsistenteActivity
import com.facebook.login.LoginManager
import kotlinx.coroutines.awaitCancellation
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.net.HttpURLConnection
import java.net.URL

/** Conectar las cuentas y preparar los directos, contra el stand-in de las plataformas. */
@RunWith(RobolectricTestRunner::class)
class CuentasTest {
    /**
     * Started when the test instance is built, and JUnit builds one instance per test. It is
     * stopped in detener.
     */
    private val servidor = ServidorDePlataformas().iniciar()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)
    private val almacen = AlmacenDeCuentaAndroid(prefs, app)
    private val transporte = TransporteHttpUrl()
    /**
     * almacen writes to the same prefs as the activities, so an account connected through flujo
     * before the wizard opens is already visible to the wizard.
     */
    private val flujo = FlujoDeCuenta(transporte, almacen)

    private fun conServidor(credenciales: Boolean = true) {
        val ajustes = prefs.edit()
        // apply updates the in-memory prefs at once, so later reads in this process see the new
        // addresses before they reach disk.
        listOf(AlmacenDeCuentaAndroid.DIRECCION_CUENTAS_GOOGLE, AlmacenDeCuentaAndroid.DIRECCION_API_GOOGLE, AlmacenDeCuentaAndroid.DIRECCION_GRAFO_FACEBOOK)
            .forEach { ajustes.putString(it, servidor.direccion) }
        // Without the client id and app id, both platforms answer iniciar with FaltaCredencial, as
        // sinCredencialNoSeConectaNinguna checks.
        if (credenciales) {
            ajustes.putString(AlmacenDeCuentaAndroid.YOUTUBE_CLIENT_ID, "cliente-de-prueba")
            ajustes.putString(AlmacenDeCuentaAndroid.FACEBOOK_APP_ID, "app-de-prueba")
        }
        ajustes.apply()
        // Points LoginManager at the same server. The property is process-wide, which is why
        // detener clears it.
        System.setProperty(LoginManager.SERVICIO, servidor.direccion)
    }

    @After
    fun detener() {
        servidor.detener()
        System.clearProperty(LoginManager.SERVICIO)
    }

    /** Hace de navegador: pide la dirección y devuelve a dónde redirige. */
    private fun navegar(url: String): String {
        val conexion = URL(url).openConnection() as HttpURLConnection
        // Turning off redirects keeps the 3xx response, so its Location header, the address a
        // browser would open next, is what gets returned.
        conexion.instanceFollowRedirects = false
        return conexion.getHeaderField("Location").also { conexion.disconnect() }
    }

    private fun esperar(listo: () -> Boolean) {
        val limite = System.currentTimeMillis() + 10_000
        // Unlike the streaming tests, a timeout here ends in an assertTrue failure, and each round
        // sleeps 10 ms before it delivers main-looper messages.
        while (!listo() && System.currentTimeMillis() < limite) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(listo())
    }

    /**
     * Espera a que la tarjeta de YouTube cargue la foto del canal: solo una carga lograda queda en la
     * memoria del cargador. Una foto que llegara después de la prueba dejaría a Compose sin cuadros.
     */
    private fun esperarLaFotoDelCanal(pantalla: Pantalla) {
        val memoria = SingletonImageLoader.get(app).memoryCache!!
        // The key is the full photo URL on the server.
        esperar { memoria.keys.any { it.key == "${servidor.direccion}/fotos/canal.png" } }
        pantalla.esperar()
    }

    /**
     * The cast fails if YouTube does not start with an Abrir URL. The result is the callback URL
     * that flujo.completar expects.
     */
    private fun vueltaDeYoutube() = navegar((flujo.iniciar(Plataforma.YOUTUBE) as InicioDeConexion.Abrir).url)

    /**
     * El menú de una salida es un Popup, que sondea su lugar en cada cuadro sin fin: bajo Robolectric
     * el hilo principal nunca quedaría quieto. Como hace ui-test de Compose, ese sondeo se suspende.
     */
    private val sinSondeoSinFin = WindowRecomposerFactory { vista ->
        vista.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
            // Never runs the infinite block; it suspends until cancelled, so the popup's per-frame
            // polling never starts.
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
        })
    }

    /** El asistente, con dos equipos elegidos, en el paso de la transmisión. */
    private fun enLaTransmision(): ActivityController<AsistenteActivity> {
        val biblioteca = Biblioteca(GuardadoEnPreferencias(prefs))
        // Two football teams give the wizard a local and a visitor to pick.
        listOf("Leones", "Tigres").forEach { biblioteca.guardarEquipo(Equipo(it, it, it.take(3), 0, 0, deporte = Deporte.FUTBOL)) }
        // The factory is installed only while the activity is set up, so it governs that window's
        // recomposer.
        val control = WindowRecomposerPolicy.withFactory(sinSondeoSinFin) { Robolectric.buildActivity(AsistenteActivity::class.java).setup() }
        Pantalla(control.get()).esperar().tocar("Elegir local").tocar("Elegir local: Leones")
            .tocar("Elegir visitante").tocar("Elegir visitante: Tigres").tocar("Siguiente")
        return control
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun elAsistenteConectaLasCuentasYPreparaElDirectoDeYoutube() {
        conServidor()
        val control = enLaTransmision()
        val asistente = control.get()
        val pantalla = Pantalla(asistente).tocar("Conectar")
        // Conectar opens a browser intent. navegar follows its address one hop and returns the
        // callback URL.
        val vuelta = navegar(shadowOf(asistente).nextStartedActivity.dataString!!)
        control.pause()
        // The wizard is paused as if it were in the background while RetornoDeLaCuentaActivity
        // handles the ACTION_VIEW callback and finishes.
        val retorno = Robolectric.buildActivity(RetornoDeLaCuentaActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(vuelta))).setup().get()
        esperar { retorno.isFinishing }
        control.resume()
        pantalla.esperar().tocar("Conectar")
        // The second Conectar connects the other account, whose name "Persona de prueba"
        // disappears below when Facebook is disconnected.
        esperar { pantalla.esperar().muestra("Persona de prueba") }
        assertTrue(pantalla.muestra("Canal de prueba"))
        // Waits for the channel photo so that no load finishes after the test.
        esperarLaFotoDelCanal(pantalla)
        pantalla.tocar("Más opciones de Facebook").tocar("Desconectar Facebook")
        assertFalse(pantalla.muestra("Persona de prueba"))

        pantalla.tocar("Ir al estudio")
        esperar { shadowOf(asistente).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(asistente).nextStartedActivity.component?.className)
        val destinos = Destinos(prefs, app).marcados()
        // Only the first marked destination composes to a URL, YouTube's rtmps address with the
        // key from the server. The second composes to null.
        assertEquals(listOf("rtmps://a.rtmps.youtube.com/live2/clave-yt-s5", null), destinos.map { it.plataforma?.componer(it.clave)?.url })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun unDirectoQueFallaDejaElAsistenteAbiertoConSuAviso() {
        conServidor()
        // Stores a YouTube account whose token the server rejects.
        almacen.guardar(CuentaConectada(Plataforma.YOUTUBE, "Canal de prueba", "${servidor.direccion}/fotos/canal.png", "ya29.vencido"))
        val asistente = enLaTransmision().get()
        val pantalla = Pantalla(asistente).tocar("Ir al estudio")
        // The wizard must show the server's error text and start no activity.
        esperar { pantalla.esperar().muestra("invalid authentication credentials") }
        assertNull(shadowOf(asistente).nextStartedActivity)
        esperarLaFotoDelCanal(pantalla)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun elTituloSeEscribeConSusEspaciosYLlegaRecortadoALaEmision() {
        conServidor()
        // Connects YouTube through flujo before the wizard opens, so no Conectar step is needed.
        flujo.completar(vueltaDeYoutube())
        val asistente = enLaTransmision().get()
        val pantalla = Pantalla(asistente)
        val titulo = "Final de Copa "
        (1..titulo.length).forEach { pantalla.escribir("Título", titulo.take(it)) }
        assertTrue(pantalla.muestra(titulo))
        pantalla.tocar("Ir al estudio")
        esperar { shadowOf(asistente).peekNextStartedActivity() != null }
        // The server received the title without its trailing space.
        assertEquals("Final de Copa", servidor.emisiones.values.single().getJSONObject("snippet").getString("title"))
        esperarLaFotoDelCanal(pantalla)
    }

    @Test
    fun youtubeRechazaUnTituloLargo() {
        conServidor()
        flujo.completar(vueltaDeYoutube())
        val token = almacen.leerTodas().getValue(Plataforma.YOUTUBE).accessToken
        val error = PublicacionYoutube(transporte, almacen.servicios())
            .preparar(token, "x".repeat(101), "", VisibilidadDeYoutube.PUBLICA, 0L) as ResultadoDifusion.Error
        assertTrue(error.motivo, "100" in error.motivo)
    }

    @Test
    fun conectaFacebookPorSuSdkYPreparaElDirectoEnUnaPagina() {
        conServidor()
        // Facebook starts through its SDK, not through a browser URL.
        assertEquals(InicioDeConexion.PorSdk, flujo.iniciar(Plataforma.FACEBOOK))
        val actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var resultado: ResultadoDeFacebook? = null
        AccesoFacebook.iniciarSesion(actividad) { resultado = it }
        esperar { resultado != null }
        // The cast fails if login did not end in Conectado. The token is then stored as the
        // Facebook account.
        flujo.guardarDeFacebook(Plataforma.FACEBOOK, (resultado as ResultadoDeFacebook.Conectado).token, "Facebook")
        val cuenta = almacen.leerTodas().getValue(Plataforma.FACEBOOK)
        assertEquals("Persona de prueba", cuenta.nombre)
        assertEquals(listOf(ParPaginaFacebook(ServidorDePlataformas.PAGINA, "Club de prueba", "${servidor.direccion}/fotos/pagina.png")), cuenta.paginas)
        val sinFotos = cuenta.copy(foto = null, paginas = cuenta.paginas.map { it.copy(foto = null) })
        almacen.guardar(sinFotos)
        // With the photos stripped and saved, completarLaFoto must bring back an account equal to
        // the original, pages' photos included.
        assertEquals(cuenta, flujo.completarLaFoto(sinFotos))

        // Logging in alone grants no token with publish permission; one exists only after
        // pedirPermisoDePublicacion.
        assertNull(AccesoFacebook.tokenConPermisoDePublicacion())
        resultado = null
        AccesoFacebook.pedirPermisoDePublicacion(actividad) { resultado = it }
        esperar { resultado != null }
        val token = AccesoFacebook.tokenConPermisoDePublicacion()!!
        val lista = PublicacionFacebook(transporte, almacen.servicios()).preparar(
            token, DestinoDeFacebook.Pagina(ServidorDePlataformas.PAGINA, "Club de prueba"), "A vs B", "", VisibilidadDeFacebook.PUBLICA, 0L,
        ) as ResultadoDifusion.Lista
        // The stream key from the server composes into Facebook's rtmps address on port 443.
        assertEquals("rtmps://live-api-s.facebook.com:443/rtmp/${lista.clave}", Plataforma.FACEBOOK.componer(lista.clave)?.url)
        // The watch link puts "v" before the returned id.
        assertEquals("https://www.facebook.com/watch/?v=v${lista.id}", lista.enlace)
    }

    @Test
    fun sinCredencialNoSeConectaNinguna() {
        conServidor(credenciales = false)
        assertEquals(InicioDeConexion.FaltaCredencial, flujo.iniciar(Plataforma.YOUTUBE))
        assertEquals(InicioDeConexion.FaltaCredencial, flujo.iniciar(Plataforma.FACEBOOK))
    }

    @Test
    fun unCodigoOUnTokenRechazadoEsUnFallo() {
        conServidor()
        // The real code in the callback is replaced by "falso", so the server refuses to exchange
        // it.
        flujo.completar(vueltaDeYoutube().replace(Regex("code=[^&]+"), "code=falso"))
        flujo.cancelar()
        // After completar and cancelar, the pending entry keeps fallo true with the server's "Bad
        // Request", and no account is stored.
        assertEquals(true to "Bad Request", almacen.pendiente()?.let { it.fallo to it.detalle })
        assertEquals(emptyMap<Plataforma, Any>(), almacen.leerTodas())

        val error = PublicacionFacebook(transporte, almacen.servicios())
            .preparar("EAAfalso", DestinoDeFacebook.Perfil, "A vs B", "", VisibilidadDeFacebook.PUBLICA, 0L) as ResultadoDifusion.Error
        assertTrue(error.motivo, "Invalid OAuth access token" in error.motivo)
    }
}
