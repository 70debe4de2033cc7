/*
 * Acts as the app's launcher screen and hosts three bottom-navigation destinations: a home summary
 * built from the saved library, plus team and scene lists drawn in the same Activity. All the
 * library, scene, logo and match helpers share one SharedPreferences file, and the screen reads
 * them again on every resume and after every local edit by bumping a revision counter that keys
 * the remembered lists. A separate update flow runs on a coroutine scope tied to the Activity. It
 * fetches a version notice, compares it with the installed versionCode, and downloads the apk to
 * the cache with progress shown in a blocking card. It then checks the file against the notice and
 * hands it to the system installer through a FileProvider URI. Every failure path resets the
 * button and offers the browser instead.
 */
package com.briretix.tallycast

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.briretix.tallycast.core.AvisoDeVersion
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.MatchStateCodec
import com.briretix.tallycast.core.VeredictoDeVersion
import com.briretix.tallycast.data.ArchivosDeLaApp
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.Equipo
import com.briretix.tallycast.data.EscenasGuardadas
import com.briretix.tallycast.data.EstadoDelPartido
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.data.LimpiezaDeDatosViejos
import com.briretix.tallycast.data.PreferenciaDelTema
import com.briretix.tallycast.data.temaElegido
import com.briretix.tallycast.data.logo.CodificadorDeImagenAndroid
import com.briretix.tallycast.data.logo.Logos
import com.briretix.tallycast.data.logo.ProcesadorDeLogo
import com.briretix.tallycast.streaming.LivePublisher
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.ReanudarElPartido
import com.briretix.tallycast.ui.biblioteca.ContenidoDeLaBiblioteca
import com.briretix.tallycast.ui.biblioteca.EdicionDeBibliotecaActivity
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.componentes.CascaraDeDestinos
import com.briretix.tallycast.ui.componentes.DestinoDeLaApp
import com.briretix.tallycast.ui.escenas.EditorDeEscenaActivity
import com.briretix.tallycast.ui.escenas.ModeloDeEscenas
import com.briretix.tallycast.ui.inicio.EquipoEnElInicio
import com.briretix.tallycast.ui.inicio.EscudoDelPartido
import com.briretix.tallycast.ui.inicio.EstadoDeActualizacion
import com.briretix.tallycast.ui.inicio.EstadoInicio
import com.briretix.tallycast.ui.inicio.PantallaInicio
import com.briretix.tallycast.ui.inicio.VolverAlPartido
import com.briretix.tallycast.ui.inicio.hayActualizacion
import com.briretix.tallycast.ui.preparacion.AsistenteActivity
import com.briretix.tallycast.ui.theme.LivestudioTheme
import com.briretix.tallycast.ui.theme.Tema
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * La portada de la app: el primer Activity que se abre.
 *
 * Dibuja la portada con los datos que ya guarda [Biblioteca]: si hay un
 * partido [EstadoDelPartido.EN_CURSO] lo ofrece para volver, y muestra
 * cuántos equipos hay.
 *
 * También revisa si hay una versión más nueva de la app al abrir
 * ([consultarActualizacion]), encendiendo el botón de actualizar si la hay.
 * El botón consulta el servidor por su cuenta y, si encuentra la versión, la
 * baja, la verifica contra el aviso y abre el instalador ([bajarEInstalar]);
 * el navegador queda como alternativa cuando algo falla.
 *
 * [destinoAbierto] es el destino que el operador eligió en la barra de
 * navegación ([CascaraDeDestinos]): por defecto [DestinoDeLaApp.INICIO], con
 * [PantallaInicio]. [DestinoDeLaApp.EQUIPOS] y [DestinoDeLaApp.ESCENAS] se
 * abren en este mismo Activity con [ContenidoDeLaBiblioteca].
 *
 * [revisionDeBiblioteca] alimenta los `remember(revision)` donde se traduce
 * la biblioteca de disco a tipos de UI: se incrementa al volver a esta
 * pantalla (ON_RESUME) y en cada operación que cambia la biblioteca desde
 * acá ([alternarEscena], [crearEscena]).
 */
class InicioActivity : ComponentActivity() {
    /**
     * Snapshot for the home destination; recalcularPortada replaces it whole, so Compose redraws
     * the home screen whenever a new instance is assigned.
     */
    private var estadoDeInicio by mutableStateOf(EstadoInicio())

    /**
     * Nombres del local y el visitante del partido que la portada ofrece
     * retomar; los usa [reanudarYAbrirElEstudio].
     */
    private var equiposDelPartidoParaRetomar: Pair<String, String>? = null
    /**
     * Lazy so the first access happens after onCreate, when the Activity can resolve resources;
     * every helper below wraps this same preferences file, so they all see each other's writes.
     */
    private val ajustes: SharedPreferences by lazy {
        getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE)
    }
    private val reanudarElPartido by lazy { ReanudarElPartido(ajustes, this) }
    private val biblioteca by lazy { Biblioteca(GuardadoEnPreferencias(ajustes)) }
    private val escenasGuardadas by lazy { EscenasGuardadas(GuardadoEnPreferencias(ajustes)) }
    private val modeloDeEscenas by lazy { ModeloDeEscenas(escenasGuardadas) }
    private val medios by lazy { MediosDelCarrusel.enLaApp(filesDir) }
    private val logos by lazy { Logos(ArchivosDeLaApp(filesDir), ProcesadorDeLogo(CodificadorDeImagenAndroid())) }
    /**
     * SupervisorJob keeps one failed update coroutine from cancelling its siblings, and
     * Main.immediate lets UI state be written directly; the scope lives until onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Stays null until onCreate fills it, and every later change goes through actualizacion?.copy,
     * so any update made while it is null is silently dropped.
     */
    private var actualizacion by mutableStateOf<EstadoDeActualizacion?>(null)
    private var destinoAbierto by mutableStateOf(DestinoDeLaApp.INICIO)

    /**
     * Ver [InicioActivity] — incrementar esto es el equivalente a "refrescar la
     * biblioteca" y alimenta cada `remember(revision)` de esta Activity.
     */
    private var revisionDeBiblioteca by mutableIntStateOf(0)

    /**
     * The order matters: old data is cleaned before the first read, the home snapshot is built
     * before setContent so the first frame already has it, and the update state exists before the
     * network check starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LivePublisher.aplicarExtraDeFuenteDePrueba(intent)
        // Runs before recalcularPortada so the home screen never shows entries that this cleanup
        // removes.
        LimpiezaDeDatosViejos(GuardadoEnPreferencias(ajustes)).limpiar()

        recalcularPortada()

        // El botón atrás lógico: si el operador navegó a una pestaña, atrás lo
        // devuelve a INICIO en vez de sacarlo de la app.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (destinoAbierto != DestinoDeLaApp.INICIO) {
                    destinoAbierto = DestinoDeLaApp.INICIO
                } else {
                    finish()
                }
            }
        })

        // El estado de actualización arranca vacío; la consulta (red) corre en
        // segundo plano.
        actualizacion = EstadoDeActualizacion()
        // Fire-and-forget; the result only flips the `disponible` flag later, on the main thread.
        consultarActualizacion()

        setContent {
            val tema = temaElegido()
            LivestudioTheme(tema = tema) {
                // Sin cada onResume, un "Nuevo partido" o un equipo borrado recién hecho
                // en el estudio no se reflejaría en esta portada al volver.
                LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
                    // Rebuilds the home snapshot and invalidates the remembered team and scene
                    // lists together, so all three destinations reflect edits made in other
                    // Activities.
                    recalcularPortada()
                    revisionDeBiblioteca++
                }
                CascaraDeDestinos(
                    destino = destinoAbierto,
                    alElegirDestino = { abrirDestino(it) },
                ) {
                    // Reading destinoAbierto here subscribes this block to it, so a tap in the
                    // navigation bar or the back callback swaps the content without any other
                    // call.
                    when (destinoAbierto) {
                        DestinoDeLaApp.EQUIPOS, DestinoDeLaApp.ESCENAS -> {
                            ContenidoDeLaBiblioteca(
                                destino = destinoAbierto,
                                equipos = equiposDeLaBiblioteca(),
                                escenas = escenasDeLaBiblioteca(),
                                medios = medios,
                                alAbrirEquipo = ::abrirEquipo,
                                alCrearEquipo = ::crearEquipo,
                                alAbrirEscena = ::abrirEscena,
                                alAlternarEscena = ::alternarEscena,
                                alCrearEscena = ::crearEscena,
                            )
                        }
                        DestinoDeLaApp.INICIO -> PantallaInicio(
                            estado = estadoDeInicio,
                            actualizacion = actualizacion,
                            tema = tema,
                            alElegirTema = {
                                PreferenciaDelTema.elegir(this@InicioActivity, it)
                            },
                            alTocarTransmitir = ::abrirAsistente,
                            alTocarReanudar = ::reanudarYAbrirElEstudio,
                            alTocarActualizar = ::actualizarApp,
                            alTocarCrearEquipo = ::crearEquipo,
                        )
                    }
                }
                // Drawn over whichever destination is open whenever the update flow sets a text;
                // it disappears when restablecerBoton clears the text back to null.
                actualizacion?.texto?.let { TarjetaDeProgreso(it) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling makes any running withContext throw a CancellationException; the update catch
        // blocks see isActive false and skip their dialogs, so nothing is shown on a destroyed
        // Activity.
        scope.cancel()
    }

    // ── Portada ──────────────────────────────────────────────────────────

    /**
     * Lee de la biblioteca el estado que muestra la portada y lo guarda en
     * [estadoDeInicio], ya en tipos de la UI ([EstadoInicio]).
     */
    private fun recalcularPortada() {
        // One library read feeds both the team count and the match lookup, so they always agree.
        val equipos = biblioteca.equipos()
        val partido = partidoParaRetomar(equipos)
        estadoDeInicio = EstadoInicio(
            volverAlPartido = partido,
            equipos = equipos.size,
        )
    }

    /**
     * Returns the match card only when the saved match is in progress and both of its teams still
     * exist; only on that path does it also store the team names used by the resume button.
     */
    private fun partidoParaRetomar(equipos: List<Equipo>): VolverAlPartido? {
        val partido = biblioteca.partido() ?: return null
        // Solo un partido en curso se ofrece para retomar.
        if (partido.estado != EstadoDelPartido.EN_CURSO) return null
        // Si alguno de los equipos ya no está en la biblioteca, no se ofrece
        // retomar.
        val local = equipos.firstOrNull { it.id == partido.equipoLocalId } ?: return null
        // Teams are matched by id, so a team that was renamed still matches, while a deleted one
        // makes the whole offer disappear.
        val visitante = equipos.firstOrNull { it.id == partido.equipoVisitanteId } ?: return null
        // Sin estado guardado, el marcador se muestra en cero.
        val estado = leer(getString(R.string.partido_key))
        // Kept as a field because the resume click arrives later, with no arguments from
        // PantallaInicio.
        equiposDelPartidoParaRetomar = local.nombre to visitante.nombre
        return VolverAlPartido(
            EquipoEnElInicio(
                nombre = local.nombre,
                escudo = EscudoDelPartido(
                    dibujo = escudoDe(local.logo),
                    anillo = Color(local.colorAsignado),
                ),
            ),
            EquipoEnElInicio(
                nombre = visitante.nombre,
                escudo = EscudoDelPartido(
                    dibujo = escudoDe(visitante.logo),
                    anillo = Color(visitante.colorAsignado),
                ),
            ),
            estado?.marcador1 ?: 0,
            estado?.marcador2 ?: 0,
        )
    }

    /** El estado de un partido guardado en [clave]; null si no hay nada guardado. */
    private fun leer(clave: String): MatchState? =
        ajustes.getString(clave, null)?.let { MatchStateCodec.decode(it) }

    /**
     * El logo del equipo como imagen. Cualquier error al leerlo o decodificarlo
     * deja el escudo sin imagen en vez de romper esta pantalla.
     */
    private fun escudoDe(nombre: String?): Bitmap? =
        try {
            // A null name or a logo that logos.leer cannot find yields null;
            // BitmapFactory.decodeByteArray also returns null for bytes it cannot decode, and
            // thrown errors are caught below.
            nombre
                ?.let { logos.leer(it) }
                ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        } catch (_: Throwable) {
            null
        }

    private fun abrirDestino(destino: DestinoDeLaApp) {
        destinoAbierto = destino
    }

    // ── Biblioteca ───────────────────────────────────────────────────────

    /**
     * Se vuelve a armar cada vez que [revisionDeBiblioteca] cambia;
     * [ContenidoDeLaBiblioteca] lo recibe ya listo y no sabe nada de [Biblioteca].
     */
    @Composable
    private fun equiposDeLaBiblioteca(): List<EquipoEnLaLista> {
        // Reading the state value inside the composable subscribes to it; passing it as the
        // remember key makes each increment re-read the library and decode every logo again.
        val revision = revisionDeBiblioteca
        return remember(revision) {
            biblioteca.equipos().map { equipo ->
                EquipoEnLaLista(
                    id = equipo.id,
                    nombre = equipo.nombre,
                    nombreCorto = equipo.nombreCorto,
                    deporte = equipo.deporte,
                    colorAsignado = equipo.colorAsignado,
                    escudo = equipo.logo?.let { escudoDe(it) },
                )
            }
        }
    }

    /** Igual que [equiposDeLaBiblioteca] pero para [escenasGuardadas]. */
    @Composable
    private fun escenasDeLaBiblioteca(): List<Escena> {
        val revision = revisionDeBiblioteca
        // Re-reads the saved scenes only when the revision changes, not on every recomposition.
        return remember(revision) { modeloDeEscenas.leer() }
    }

    private fun abrirEquipo(equipoId: String) {
        startActivity(EdicionDeBibliotecaActivity.intentDeEquipo(this, equipoId))
    }

    private fun crearEquipo() {
        startActivity(EdicionDeBibliotecaActivity.intentDeEquipo(this, null))
    }

    private fun abrirEscena(escenaId: String) {
        startActivity(EditorDeEscenaActivity.intentPorId(this, escenaId))
    }

    /** Activa o desactiva la escena y fuerza a releer la biblioteca. */
    private fun alternarEscena(escenaId: String, activa: Boolean) {
        // The revision bump is what makes the scene list redraw with the new active flag, since
        // the remembered list would otherwise stay cached.
        modeloDeEscenas.activar(escenaId, activa)
        revisionDeBiblioteca++
    }

    private fun crearEscena(conCamara: Boolean) {
        // The size is taken before creating so growth can be detected; for example, 3 scenes
        // before and 4 after opens the editor on the last one, while 3 and 3 opens nothing.
        val antes = modeloDeEscenas.leer().size
        val escenas = modeloDeEscenas.crear(conCamara)
        revisionDeBiblioteca++
        // Si la lista no creció, no se creó ninguna escena y no hay nada que abrir.
        if (escenas.size > antes) {
            startActivity(EditorDeEscenaActivity.intentPorId(this, escenas.last().id))
        }
    }

    // ── Navegación ──────────────────────────────────────────────────────

    private fun abrirAsistente() {
        startActivity(Intent(this, AsistenteActivity::class.java))
    }

    /**
     * "Volver al partido": deja listos los nombres de los equipos del partido
     * con [ReanudarElPartido] y recién entonces abre el estudio.
     */
    private fun reanudarYAbrirElEstudio() {
        // With no stored pair, for instance if the card was never built, the studio still opens
        // without preparing the team names.
        equiposDelPartidoParaRetomar?.let { (nombreLocal, nombreVisitante) ->
            reanudarElPartido.reanudar(nombreLocal, nombreVisitante)
        }
        abrirEstudio()
    }

    private fun abrirEstudio() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    // ── Actualización ───────────────────────────────────────────────────

    /**
     * Consulta en segundo plano si hay una versión nueva y lo refleja en el
     * botón de actualizar. Sin red o con un aviso ilegible no muestra nada.
     */
    private fun consultarActualizacion() {
        // The network read and the version comparison both run on IO; any exception, including a
        // non-2xx status, becomes a null verdict, and hayActualizacion(null) decides the flag.
        scope.launch {
            val veredicto = try {
                withContext(Dispatchers.IO) {
                    VeredictoDeVersion.de(textoRemoto(enElServidor(URL_AVISO)), versionInstalada())
                }
            } catch (_: Throwable) {
                null
            }
            // Back on the main dispatcher after withContext, so writing Compose state here is
            // allowed.
            actualizacion = actualizacion?.copy(disponible = hayActualizacion(veredicto))
        }
    }

    /**
     * El botón no solo avisa: baja y abre el instalador, con la verificación entre
     * medio — un archivo que no coincide con el aviso no se instala.
     */
    private fun actualizarApp() {
        // The button is disabled and the card shows the checking text right away, before the
        // request, so repeated taps cannot start parallel attempts.
        actualizacion = actualizacion?.copy(
            texto = getString(R.string.actualizar_consultando),
            habilitado = false,
        )
        // The button checks the server again rather than reusing the verdict from onCreate, so it
        // acts on the current notice.
        scope.launch {
            val veredicto = try {
                withContext(Dispatchers.IO) {
                    VeredictoDeVersion.de(textoRemoto(enElServidor(URL_AVISO)), versionInstalada())
                }
            } catch (_: Throwable) {
                // A cancelled scope (the screen was destroyed) shows nothing.
                if (isActive) avisarFallo()
                return@launch
            }

            // Primero se refleja si hay actualización; después se baja o se avisa.
            actualizacion = actualizacion?.copy(disponible = hayActualizacion(veredicto))

            // Every verdict other than HayNueva ends here with the button restored and a dialog;
            // HayNueva leaves the button disabled, and bajarEInstalar becomes responsible for
            // restoring it.
            when (veredicto) {
                is VeredictoDeVersion.HayNueva -> bajarEInstalar(veredicto.aviso)
                is VeredictoDeVersion.Ultima -> {
                    restablecerBoton()
                    avisarAlDia(veredicto.versionName)
                }
                is VeredictoDeVersion.ServidorAtrasado -> {
                    restablecerBoton()
                    avisarServidorAtrasado(veredicto.versionNameServidor)
                }
                VeredictoDeVersion.Ilegible -> {
                    restablecerBoton()
                    avisarAvisoIlegible()
                }
            }
        }
    }

    /**
     * Baja el apk a la caché, lo verifica contra el aviso y abre el instalador.
     * Cualquier error borra la descarga y, salvo que la pantalla ya se haya cerrado, avisa con un diálogo.
     */
    private fun bajarEInstalar(aviso: AvisoDeVersion) {
        // Sin permiso para instalar paquetes no tiene sentido bajar nada.
        if (!packageManager.canRequestPackageInstalls()) {
            restablecerBoton()
            pedirPermisoDeInstalacion()
            return
        }

        scope.launch {
            // The file name is fixed, so each attempt overwrites the previous download in the
            // cache directory.
            val destino = File(cacheDir, NOMBRE_APK_DESCARGADO)
            try {
                withContext(Dispatchers.IO) {
                    // The progress callback is called by descargar on the main dispatcher, so
                    // mostrarProgreso can write state directly.
                    descargar(aviso, destino) { porcentaje -> mostrarProgreso(porcentaje) }
                }
            } catch (_: Throwable) {
                destino.delete()
                if (isActive) avisarFallo()
                return@launch
            }

            // The card switches from the download percentage to the verifying text while
            // coincideCon reads the file on IO.
            actualizacion = actualizacion?.copy(
                habilitado = false,
                texto = getString(R.string.actualizar_verificando),
            )
            val coincide = try {
                withContext(Dispatchers.IO) { aviso.coincideCon(destino) }
            } catch (_: Throwable) {
                destino.delete()
                if (isActive) avisarFallo()
                return@launch
            }
            // A mismatch deletes the file so a rejected apk is never left in the cache for a later
            // attempt.
            if (!coincide) {
                // No se instala: la descarga no es la que el servidor prometió.
                destino.delete()
                restablecerBoton()
                avisarDescargaRota()
                return@launch
            }

            // The button is restored before the installer opens, so returning to this screen shows
            // it enabled again.
            restablecerBoton()
            abrirInstalador(destino)
        }
    }

    /** Al terminar un intento, como sea que termine: quita el progreso y restablece el botón. */
    private fun restablecerBoton() {
        actualizacion = actualizacion?.copy(
            habilitado = true,
            texto = null,
        )
    }

    /**
     * Each call replaces the card text with the formatted percentage and keeps the button disabled
     * while the download runs.
     */
    internal fun mostrarProgreso(porcentaje: Int) {
        actualizacion = actualizacion?.copy(
            texto = getString(R.string.actualizar_bajando, porcentaje),
            habilitado = false,
        )
    }

    /** `versionCode` del paquete instalado, según el PackageManager. */
    internal fun versionInstalada(): Int =
        PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()

    /**
     * Un GET al servidor que devuelve el cuerpo como texto UTF-8. Sin librerías:
     * HttpURLConnection es lo que trae Android adentro. Deja de leer al pasar
     * [MAXIMO_AVISO] bytes.
     */
    internal fun textoRemoto(url: String): String {
        // Blocking call that must run off the main thread; both callers wrap it in Dispatchers.IO.
        val conexion = abrirConexion(url, "GET")
        try {
            val codigo = conexion.responseCode
            // Any status outside 200..299 throws, so callers treat error pages the same as having
            // no network.
            if (codigo !in 200..299) throw IOException("HTTP $codigo")
            val salida = ByteArrayOutputStream()
            conexion.inputStream.use { entrada ->
                val bloque = ByteArray(TAMANO_BLOQUE)
                // The cap is checked before each read, so the body can pass it by up to one block;
                // for example, at 65_000 bytes one more 8_192-byte read gives 73_192 bytes, and
                // then the loop stops.
                while (salida.size() < MAXIMO_AVISO) {
                    val leido = entrada.read(bloque)
                    if (leido < 0) break
                    salida.write(bloque, 0, leido)
                }
            }
            // Bytes beyond the stopping point are never read, so an oversized notice arrives cut
            // off and is left for VeredictoDeVersion to judge.
            return String(salida.toByteArray(), Charsets.UTF_8)
        } finally {
            // Runs on both the success and the throwing paths, so a failed status check still
            // releases the connection.
            conexion.disconnect()
        }
    }

    /**
     * Baja [aviso] a [destino], reportando el porcentaje por [onProgreso]. Bloquea,
     * así que corre en Dispatchers.IO.
     */
    internal suspend fun descargar(aviso: AvisoDeVersion, destino: File, onProgreso: (Int) -> Unit) {
        // The apk path comes from the notice and is joined to the default server first;
        // enElServidor then swaps that prefix for the configured server if there is one.
        val conexion = abrirConexion(enElServidor(URL_SERVIDOR + "/" + aviso.apk), "GET")
        try {
            val codigo = conexion.responseCode
            if (codigo !in 200..299) throw IOException("HTTP $codigo")

            // Sin Content-Length, el tamaño del aviso sirve para calcular el porcentaje.
            val contentLength = conexion.contentLengthLong
            // contentLengthLong is -1 when the header is missing; for example, with no header and
            // aviso.tamano 10_000_000, the percentage is computed against the notice size.
            val total = if (contentLength > 0) contentLength else aviso.tamano
            var leido = 0L
            var ultimoPct = -1
            conexion.inputStream.use { entrada ->
                destino.outputStream().use { salida ->
                    val bloque = ByteArray(TAMANO_BLOQUE)
                    while (true) {
                        val n = entrada.read(bloque)
                        if (n < 0) break
                        salida.write(bloque, 0, n)
                        leido += n
                        // With no usable total (both values 0 or less), the file is still written
                        // but no progress is reported.
                        if (total > 0) {
                            // For example, 2_500_000 bytes read of 10_000_000 gives 25; the value
                            // changes at most once per whole percent, so the main thread is posted
                            // to about a hundred times, not once per block.
                            val pct = (leido * 100 / total).toInt()
                            if (pct != ultimoPct) {
                                ultimoPct = pct
                                // El progreso toca estado de Compose: se publica en el hilo principal.
                                withContext(Dispatchers.Main) { onProgreso(pct) }
                            }
                        }
                    }
                }
            }
        } finally {
            conexion.disconnect()
        }
    }

    /**
     * [url], una dirección de [URL_SERVIDOR], en el servidor que dice el ajuste
     * [SERVIDOR_DE_ACTUALIZACIONES] cuando lo hay.
     */
    internal fun enElServidor(url: String): String =
        ajustes.getString(SERVIDOR_DE_ACTUALIZACIONES, null)
            ?.let { url.replaceFirst(URL_SERVIDOR, it.trimEnd('/')) } ?: url

    /** Conexión con los ajustes comunes a todo lo que le pega al servidor de actualización. */
    private fun abrirConexion(url: String, metodo: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            // Only configures the request; the network is first touched when a caller reads
            // responseCode.
            requestMethod = metodo
            // Each limit applies to a single connect or a single read, not to the whole transfer,
            // so a slow but steady download is not cut off.
            connectTimeout = TIEMPO_LIMITE_MS
            readTimeout = TIEMPO_LIMITE_MS
            instanceFollowRedirects = true
        }

    private fun avisarAlDia(versionName: String) {
        // The version name shown comes from the verdict, so the message names the installed
        // version the server matched.
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_ultima_titulo)
            .setMessage(getString(R.string.actualizar_ultima, versionName))
            .setPositiveButton(R.string.partido_listo, null)
            .show()
    }

    /** El servidor ofrece una versión más vieja que la instalada. */
    private fun avisarServidorAtrasado(versionName: String) {
        // Same title as the up-to-date dialog, but the message names the server's older version.
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_ultima_titulo)
            .setMessage(getString(R.string.actualizar_servidor_atras, versionName))
            .setPositiveButton(R.string.partido_listo, null)
            .show()
    }

    /**
     * El aviso no se pudo leer: se ofrece abrir el apk en el navegador.
     * "Volver" cierra, sin más.
     */
    private fun avisarAvisoIlegible() {
        // No retry button; the browser path downloads the apk at URL_APK, which enElServidor also
        // redirects to the configured server.
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_ilegible_titulo)
            .setMessage(R.string.actualizar_ilegible_mensaje)
            .setPositiveButton(R.string.actualizar_abrir_navegador) { _, _ -> abrirEnNavegador() }
            .setNegativeButton(R.string.volver, null)
            .show()
    }

    private fun avisarDescargaRota() {
        // Shown only after the downloaded file has already been deleted.
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_rota_titulo)
            .setMessage(R.string.actualizar_rota_mensaje)
            .setPositiveButton(R.string.actualizar_abrir_navegador) { _, _ -> abrirEnNavegador() }
            .setNegativeButton(R.string.volver, null)
            .show()
    }

    /** Cualquier fallo del camino: red cortada, disco lleno, instalador que no abrió. */
    private fun avisarFallo() {
        // The button is reset before the dialog, so every failure path that goes through here
        // leaves the button usable.
        restablecerBoton()
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_fallo_titulo)
            .setMessage(R.string.actualizar_fallo_mensaje)
            .setPositiveButton(R.string.actualizar_abrir_navegador) { _, _ -> abrirEnNavegador() }
            .setNegativeButton(R.string.volver, null)
            .show()
    }

    private fun abrirEnNavegador() {
        // Hands the apk URL to whatever app handles VIEW for it, usually a browser, bypassing the
        // in-app verification.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(enElServidor(URL_APK))))
    }

    /**
     * Abre el apk con el instalador del sistema. Hace falta FileProvider: el
     * instalador vive en otro proceso y no puede leer un file:// nuestro. La
     * autoridad tiene que coincidir con el AndroidManifest.
     */
    private fun abrirInstalador(archivo: File) {
        val uri = FileProvider.getUriForFile(this, autoridadArchivos(), archivo)
        // The content URI plus a read grant lets the installer's process open this one file
        // without any wider file access.
        val vista = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, TIPO_APK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            startActivity(vista)
        } catch (_: Throwable) {
            avisarFallo()
        }
    }

    /**
     * Manda al operador a los ajustes de la app a permitir instalar desde esta
     * fuente; al volver y apretar el botón otra vez se intenta de nuevo.
     */
    private fun pedirPermisoDeInstalacion() {
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_permiso_titulo)
            .setMessage(R.string.actualizar_permiso_mensaje)
            .setPositiveButton(R.string.actualizar_abrir_ajustes) { _, _ ->
                startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:$packageName"),
                    ),
                )
            }
            .setNegativeButton(R.string.volver, null)
            .show()
    }

    private fun autoridadArchivos(): String = "$packageName.archivos"

    @Composable
    private fun TarjetaDeProgreso(texto: String) {
        // With empty onDismissRequest and no buttons, neither back nor an outside tap closes it;
        // only clearing the text in actualizacion removes it.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            text = {
                Text(texto, style = MaterialTheme.typography.bodyLarge)
            }
        )
    }

    companion object {
        const val ACTUALIZACION_DE_PRUEBA = true

        /**
         * Both URLs below are built from this prefix, which lets enElServidor retarget all of them
         * by replacing just the prefix.
         */
        const val URL_SERVIDOR = "https://descargas.example"
        const val URL_AVISO = "$URL_SERVIDOR/version.json"
        const val URL_APK = "$URL_SERVIDOR/tallycast.apk"

        /** El ajuste (en las preferencias de la app) con otra dirección para [URL_SERVIDOR]. */
        const val SERVIDOR_DE_ACTUALIZACIONES = "servidor_de_actualizaciones"

        /** Tiempo máximo esperando conexión y esperando bytes. */
        const val TIEMPO_LIMITE_MS = 15_000

        /** Tope, en bytes, de lo que se lee del aviso de versión. */
        const val MAXIMO_AVISO = 65_536

        /**
         * Buffer size shared by the notice read and the apk download.
         */
        const val TAMANO_BLOQUE = 8_192

        /**
         * Stored under cacheDir, which the autoridadArchivos FileProvider must expose for the
         * installer URI to resolve.
         */
        const val NOMBRE_APK_DESCARGADO = "actualizacion.apk"

        /**
         * The standard MIME type for Android packages; it is what routes the VIEW intent to the
         * system installer.
         */
        const val TIPO_APK = "application/vnd.android.package-archive"
    }
}
