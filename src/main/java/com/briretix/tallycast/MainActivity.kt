/*
 * Runs the live broadcast screen: a black root FrameLayout holds the camera preview and an overlay
 * layer, both sized to a frame box computed from the frame's orientation, with a Compose control
 * layer on top that reads Estudio's state flow and this activity's Compose state fields. onCreate
 * wires everything in a fixed order. Estudio is created first. The orientation is then taken from
 * the frame on air, or else from the saved one. After that the layers are mounted, Estudio
 * receives both views, and layout listeners keep the box aligned. A broadcast receiver for battery
 * changes, a stop receiver for the notification and a network callback feed the status fields, and
 * lifecycle callbacks forward foreground and visibility changes to Estudio. An orientation change
 * that needs the pipeline rebuilt waits in giroPendiente until root and preview both show the new
 * aspect, or until a 1.5 s timeout.
 */
package com.briretix.tallycast

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.os.BatteryManager
import android.os.Bundle
import android.os.StatFs
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.briretix.tallycast.core.CajaDelCuadro
import com.briretix.tallycast.core.EstadoDeLaBateria
import com.briretix.tallycast.core.FormaDelVideo
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.RectanguloEnLaVista
import com.briretix.tallycast.core.cajaDeLosOverlays
import com.briretix.tallycast.core.cajaDelCuadro
import com.briretix.tallycast.estudio.DecisionDeLaForma
import com.briretix.tallycast.estudio.DestinoDelBack
import com.briretix.tallycast.estudio.EstadoEstudio
import com.briretix.tallycast.estudio.Estudio
import com.briretix.tallycast.estudio.queHaceElBack
import com.briretix.tallycast.ui.OrientacionGuardada
import com.briretix.tallycast.ui.escenas.EditorDeEscenaActivity
import com.briretix.tallycast.ui.estudio.AccionesDeEstudio
import com.briretix.tallycast.ui.estudio.CapaComposeSobreLaPrevia
import com.briretix.tallycast.ui.estudio.DialogoDeDireccionInvalida
import com.briretix.tallycast.ui.estudio.EstudioPantalla
import com.briretix.tallycast.ui.estudio.ModeloEstudio
import com.briretix.tallycast.ui.estudio.RegresoAlArmado
import com.pedro.library.view.OpenGlView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Suspende hasta el primer estado que ya no está emitiendo. */
suspend fun esperarElCorte(estado: Flow<EstadoEstudio>) {
    // first completes as soon as a value with emitiendo false arrives, including the current one,
    // so this returns at once when nothing is on air.
    estado.first { !it.emitiendo }
}

/**
 * Pantalla de emisión: la previa de la cámara con la capa de overlays y la
 * capa de controles encima.
 */
class MainActivity : ComponentActivity() {
    /**
     * Both views are created in montarLasCapas during onCreate; every method that touches them
     * assumes onCreate has already run.
     */
    private lateinit var previewView: OpenGlView
    private lateinit var overlayLayer: FrameLayout
    /**
     * Lazy because getSharedPreferences and getString need the activity's context, which is not
     * ready while the activity is being constructed.
     */
    private val formaGuardada by lazy {
        OrientacionGuardada(getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE), this)
    }
    /**
     * Assigned first thing in onCreate; the receivers and result callbacks that use it are only
     * registered or launched after that.
     */
    private lateinit var estudio: Estudio
    /** Rehace el giro pendiente si la vista no lo confirmó a tiempo. */
    private val rehacerPorTiempo = Runnable { if (giroPendiente != null) rehacerElGiroPendiente() }

    /**
     * Built in onCreate before the control layer is mounted, because the Compose content passes it
     * straight to EstudioPantalla.
     */
    internal lateinit var acciones: AccionesDeEstudio
    /**
     * These are Compose state holders, so any write on the UI thread recomposes the control layer
     * that reads them in montarCapaDeControles.
     */
    private var panelEscenasAbierto by mutableStateOf(false)
    private var modoCompacto by mutableStateOf(false)
    private var zoomAbierto by mutableStateOf(false)
    private var faltaPermisoDeCamara by mutableStateOf(false)
    private var sinRed by mutableStateOf(false)
    /**
     * Stays null until a battery broadcast yields a value; until then the model gets a null level
     * and cargando false.
     */
    private var bateria by mutableStateOf<EstadoDeLaBateria?>(null)
    /**
     * Null when measuring free space throws; otherwise whole hours of recording that fit in free
     * storage.
     */
    private var horasDeGrabacion by mutableStateOf<Int?>(null)
    /**
     * A non-null value shows the invalid-address dialog; both dialog callbacks set it back to
     * null.
     */
    private var preguntaDelAire by mutableStateOf<PreguntaDelAire?>(null)

    /**
     * Network callbacks arrive off the main thread, so each state write is posted to the UI
     * thread.
     */
    private val vigiaDeLaRed = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) { runOnUiThread { sinRed = false } }
        override fun onLost(network: Network) { runOnUiThread { sinRed = true } }
    }

    private val vigiaDeLaBateria = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is ignored and the last battery value stays.
            val extras = intent ?: return
            // Missing extras fall back to -1 for level, scale and status and to 0 for plugged;
            // when deLosExtras returns null, bateria is left unchanged.
            EstadoDeLaBateria.deLosExtras(
                extras.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
                extras.getIntExtra(BatteryManager.EXTRA_SCALE, -1),
                extras.getIntExtra(BatteryManager.EXTRA_STATUS, -1),
                extras.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0),
            )?.let { bateria = it }
        }
    }
    // Stop pedido desde la notificación: cierra el estudio si sigue al aire.
    private val stopFromNotification = object : BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
            // alFrente = false closes this screen instead of opening Inicio; when nothing is on
            // air the request is ignored.
            if (estudio.estaSaliendo()) terminarElEstudio(alFrente = false)
        }
    }

    /**
     * The result map is not read; permissions are checked again directly. The camera alone decides
     * between preparar and an error, and a denied microphone is reported without blocking
     * preparar.
     */
    private val requestMedia = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        leerElPermisoDeCamara()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            estudio.preparar()
        } else {
            estudio.reportarFalloDePermiso(getString(R.string.error_camera_permission))
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            estudio.reportarFalloDePermiso(getString(R.string.error_mic_permission))
        }
    }

    /**
     * El editor de escenas vuelve con el id de la escena editada, que se
     * aplica al estudio.
     */
    private val editarLaEscenaDelAire =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { resultado ->
            if (resultado.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // A missing result intent or extra applies nothing.
            resultado.data?.getStringExtra("escena")?.let(estudio::aplicarEscenaEditada)
        }

    /** Marca si falta el permiso de cámara. */
    private fun leerElPermisoDeCamara() {
        // Called after the permission result and on every onResume, so a permission revoked in
        // system settings shows up when the user returns.
        faltaPermisoDeCamara = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
    }

    private fun ensureMediaPermissions() {
        // Only permissions not yet granted are requested; with all three granted, preparar runs
        // right away and no dialog appears.
        val needed = listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS,
        ).filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (needed.isEmpty()) {
            estudio.preparar()
            return
        }
        // In this branch preparar runs later, from the requestMedia callback.
        requestMedia.launch(needed.toTypedArray())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: every step below queries or configures this instance.
        estudio = Estudio(this)
        val connectivity = getSystemService(ConnectivityManager::class.java)
        // Seeds the flag from the current default network before the callback starts reporting
        // changes.
        sinRed = connectivity?.activeNetwork == null
        // If registration throws, sinRed keeps the seeded value and is never updated.
        runCatching { connectivity?.registerDefaultNetworkCallback(vigiaDeLaRed) }
        // Con el aire vivo manda la forma del cuadro en emisión; si no, la guardada.
        val alAire = estudio.estaSaliendo()
        val forma = if (alAire) {
            estudio.orientacionDelCuadro()
        } else {
            formaGuardada.leer()
        }
        // On air, FormaDelVideo is marked as already broadcasting right away.
        formaDelVideo = FormaDelVideo(forma).apply {
            if (alAire) alSalirAlAire()
        }
        // The screen orientation is locked to the frame shape before the views are built.
        fijarOrientacionDelEstudio(forma)
        val raiz = montarLasCapas()
        estudio.attachPreview(overlayLayer)
        estudio.adjuntarCamara(previewView)
        estudio.fijarOrientacion(forma)
        // First sizing; it may do nothing while the root still has no size, which is why the
        // layout listeners below repeat it.
        ajustarCajaDelCuadro(forma)
        // The overlay box depends on the preview resolution, so a new resolution re-aligns the
        // layers.
        estudio.alCambiarLaMedidaDeLaPrevia = { ajustarCajaDelCuadro(estudio.orientacionDelCuadro()) }
        // Runs on every root layout; ubicarLaVista only writes changed parameters, so this does
        // not loop through endless layout passes.
        raiz.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            ajustarCajaDelCuadro(estudio.orientacionDelCuadro())
        }
        // Any preview layout may be the one that brings the rotated size a pending rotation is
        // waiting for.
        previewView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            revisarElGiroPendiente()
        }
        // When Estudio changes the frame shape, the screen orientation is locked to it and the box
        // is resized.
        estudio.alCambiarLaFormaDelCuadro = { forma ->
            fijarOrientacionDelEstudio(forma)
            ajustarCajaDelCuadro(forma)
        }
        acciones = accionesDeLaPantalla()
        montarCapaDeControles(raiz)
        previewView.keepScreenOn = true
        // Runs after the UI and estudio are ready, since the result callback calls into estudio.
        ensureMediaPermissions()
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(
            this, stopFromNotification,
            IntentFilter("com.briretix.tallycast.STOP_REQUESTED"),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered as soon as
        // the receiver is registered.
        registerReceiver(vigiaDeLaBateria, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        medirElEspacioLibre()
        ocultarBarraDeEstado()
        // Enabled with true and never disabled, so the system default never runs; queHaceElBack
        // picks one of three outcomes from the replay sheet and on-air state.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when (queHaceElBack(
                    hayHojaDeRepeticion = estudio.hayHojaDeRepeticion(),
                    estaSaliendo = estudio.estaSaliendo(),
                )) {
                    DestinoDelBack.CERRAR_LA_HOJA -> estudio.cerrarLaHojaDeRepeticion()
                    // Con el aire vivo, Back manda la app al fondo sin cortar la emisión.
                    DestinoDelBack.AL_FONDO -> irAlFondoConElAireVivo()
                    DestinoDelBack.SALIR -> finish()
                }
            }
        })
    }

    /**
     * Manda la app al fondo sin cortar la emisión y lo avisa con un toast.
     */
    private fun irAlFondoConElAireVivo() {
        Toast.makeText(this, R.string.emision_sigue_al_aire, Toast.LENGTH_SHORT).show()
        val home = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no home screen can be started, the toast has still been shown and this activity stays
        // in front.
        runCatching { startActivity(home) }
    }

    /**
     * Raíz negra con la previa de la cámara y, encima, la capa de overlays;
     * ambas ocupan toda la raíz hasta que se ajusta la caja del cuadro.
     */
    private fun montarLasCapas(): FrameLayout {
        // The black background shows around the preview once it is shrunk to the frame box.
        val raiz = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        setContentView(raiz)
        // A fresh LayoutParams for each view, because ubicarLaVista edits the object in place and
        // a shared instance would move both views together.
        fun caja() = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER,
        )
        previewView = OpenGlView(this).apply {
            contentDescription = getString(R.string.preview_label)
            layoutParams = caja()
        }
        overlayLayer = FrameLayout(this).apply {
            contentDescription = getString(R.string.overlay_layer_label)
            layoutParams = caja()
        }
        raiz.addView(previewView)
        // Added after the preview so overlays draw on top of the camera image.
        raiz.addView(overlayLayer)
        return raiz
    }

    /**
     * Method references capture estudio when they are built, so this must run after estudio is
     * assigned; toggles that change only local state just recompose the control layer.
     */
    private fun accionesDeLaPantalla() = AccionesDeEstudio(
        alPublicar = { revisarAntesDeSalirAlAire() },
        alAlternarPanelDeEscenas = { panelEscenasAbierto = !panelEscenasAbierto },
        alCerrarPanelDeEscenas = { panelEscenasAbierto = false },
        alElegirEscena = estudio::cambiarEscena,
        alEditarEscena = { escena ->
            val intent = EditorDeEscenaActivity.intentEnEstudio(
                this, escena, estudio.orientacionDelCuadro()
            )
            editarLaEscenaDelAire.launch(intent)
        },
        alSumarGol = estudio::sumarGol,
        alRestarGol = estudio::restarGol,
        alCorrerODetenerElReloj = estudio::alternarReloj,
        alElegirPeriodo = estudio::elegirPeriodo,
        alFijarElTiempo = estudio::fijarReloj,
        alSumarCarrera = { lado -> estudio.carrera(lado, +1) },
        alRestarCarrera = { lado -> estudio.carrera(lado, -1) },
        alBola = estudio::bola,
        alStrike = estudio::strike,
        alFoul = estudio::foul,
        alOut = estudio::out,
        alCambiarEntrada = estudio::cambiarEntrada,
        alFijarMitad = estudio::fijarMitad,
        alFijarCuenta = estudio::fijarCuenta,
        alAlternarBase = estudio::alternarBase,
        alPararLaEmision = ::terminarElEstudio,
        alAlternarMicro = estudio::alternarMicro,
        alAlternarZoom = { zoomAbierto = !zoomAbierto },
        alFijarZoom = estudio::fijarZoom,
        alAbrirLaRepeticion = estudio::alAbrirLaRepeticion,
        alCambiarLaRepeticion = estudio::alCambiarLaRepeticion,
        alCerrarLaRepeticion = estudio::alCerrarLaRepeticion,
        alEmitirLaRepeticion = estudio::alEmitirLaRepeticion,
        alVolverAlVivo = estudio::alVolverAlVivo,
        alAvanzarElAire = estudio::alAvanzarElAire,
        alAlternarModoCompacto = { modoCompacto = !modoCompacto },
    )

    /**
     * Never reset, so once the first call starts shutting down, later calls on this instance do
     * nothing.
     */
    private var saliendoDelEstudio = false

    /**
     * Detiene el estudio una sola vez y, tras el corte de la emisión, vuelve a
     * Inicio o cierra la pantalla.
     */
    private fun terminarElEstudio(alFrente: Boolean = true) {
        if (saliendoDelEstudio) return
        saliendoDelEstudio = true
        // Estudio is stopped first and the launched coroutine waits for the cut; if the activity
        // is destroyed before then, lifecycleScope cancels the wait and no navigation happens.
        estudio.detener()
        lifecycleScope.launch {
            esperarElCorte(estudio.estado)
            // The controls call with the default true; the notification stop passes false.
            if (alFrente) volverAlInicio() else finish()
        }
    }

    /** Vuelve a Inicio reutilizando la instancia que ya esté en la pila. */
    private fun volverAlInicio() {
        // With CLEAR_TOP and SINGLE_TOP, an Inicio already in the task is brought forward with the
        // activities above it cleared, and receives the intent instead of being recreated.
        startActivity(
            Intent(this, InicioActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
        )
        finish()
    }

    private var capaDeControles: CapaComposeSobreLaPrevia? = null

    private fun montarCapaDeControles(raiz: FrameLayout) {
        // The content lambda reads this activity's state fields and estudio.estado, so a change in
        // any of them recomposes the controls.
        val control = CapaComposeSobreLaPrevia(raiz, previewView) {
            val estado by estudio.estado.collectAsState()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                EstudioPantalla(
                    modelo = ModeloEstudio(
                        estado = estado,
                        panelEscenasAbierto = panelEscenasAbierto,
                        zoomAbierto = zoomAbierto,
                        modoCompacto = modoCompacto,
                        faltaPermisoDeCamara = faltaPermisoDeCamara,
                        sinRed = sinRed,
                        bateria = bateria?.nivel,
                        cargando = bateria?.cargando == true,
                        horasDeGrabacion = horasDeGrabacion,
                        nivelDelMicro = estudio.nivelDelMicro,
                    ),
                    acciones = acciones,
                )
                // Placed after EstudioPantalla in the same Box, so the dialog draws above the
                // controls.
                PreguntasDelAire(
                    pregunta = preguntaDelAire,
                    alRevisarLaDireccion = {
                        preguntaDelAire = null
                        RegresoAlArmado.abrir(this@MainActivity, estudio.estaSaliendo())
                    },
                    alCancelar = { preguntaDelAire = null },
                )
            }
        }
        control.montar()
        capaDeControles = control
    }

    @Composable
    private fun PreguntasDelAire(
        pregunta: PreguntaDelAire?,
        alRevisarLaDireccion: () -> Unit,
        alCancelar: () -> Unit,
    ) {
        // The when covers the sealed interface and null; a new PreguntaDelAire subtype must be
        // added here.
        when (pregunta) {
            is PreguntaDelAire.DireccionRota -> DialogoDeDireccionInvalida(
                cuerpo = pregunta.cuerpo,
                alRevisarLaDireccion = alRevisarLaDireccion,
                alCancelar = alCancelar,
            )
            null -> Unit
        }
    }

    private fun ocultarBarraDeEstado() {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.statusBars())
        // A swipe shows the bars only for a while; onWindowFocusChanged hides them again when
        // focus returns.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) ocultarBarraDeEstado()
    }

    override fun onResume() {
        super.onResume()
        // Permission and free space are re-read on every resume because either can change while
        // the user is away.
        estudio.alPrimerPlano()
        leerElPermisoDeCamara()
        medirElEspacioLibre()
    }

    override fun onPause() {
        super.onPause()
        estudio.alFondo()
    }

    override fun onStop() {
        super.onStop()
        // The timeout is cancelled while stopped but giroPendiente is kept, so onStart can re-arm
        // it.
        previewView.removeCallbacks(rehacerPorTiempo)
        estudio.dejarLaVista()
    }

    override fun onStart() {
        super.onStart()
        estudio.volverALaVista()
        // Si quedó un giro pendiente, se vuelve a armar la espera máxima.
        if (giroPendiente != null) {
            // The wait restarts with the full 1.5 s, and an immediate check catches a layout that
            // already matches.
            previewView.postDelayed(rehacerPorTiempo, ESPERA_MAXIMA_DEL_GIRO_MS)
            revisarElGiroPendiente()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each cleanup step is wrapped, so a failure in one does not skip the rest.
        runCatching { unregisterReceiver(stopFromNotification) }
        runCatching { unregisterReceiver(vigiaDeLaBateria) }
        runCatching {
            getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(vigiaDeLaRed)
        }
        // The control layer is released before Estudio.
        capaDeControles?.soltar()
        capaDeControles = null
        estudio.soltar()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A new configuration can change the root's size, so the box is recomputed for the current
        // frame shape.
        ajustarCajaDelCuadro(estudio.orientacionDelCuadro())
    }

    /**
     * Aplica una forma nueva del cuadro según lo que decida [Estudio]; si hay
     * que rehacer el pipeline, se espera a que la vista muestre el giro.
     */
    private fun aplicarLaForma(forma: Orientacion) {
        // Estudio returns a decision and may call alRehacerPipeline to put the rebuild off until
        // the views show the new orientation. DIFERIR locks the new screen orientation but sizes
        // the box with Estudio's current frame shape; the two apply cases size it with the new
        // shape.
        when (estudio.alCambiarOrientacion(forma, alRehacerPipeline = { esperarElGiroParaRehacer(forma) })) {
            DecisionDeLaForma.NADA -> Unit
            DecisionDeLaForma.DIFERIR -> {
                fijarOrientacionDelEstudio(forma)
                ajustarCajaDelCuadro(estudio.orientacionDelCuadro())
            }
            DecisionDeLaForma.APLICAR_SIN_PREPARAR,
            DecisionDeLaForma.REHACER_AHORA -> {
                fijarOrientacionDelEstudio(forma)
                ajustarCajaDelCuadro(forma)
            }
        }
    }

    /**
     * Deja el giro pendiente y arma la espera máxima; se rehace antes si
     * [revisarElGiroPendiente] ya ve la vista girada.
     */
    private fun esperarElGiroParaRehacer(forma: Orientacion): Boolean {
        // A second call replaces the pending shape and restarts the timeout from zero.
        giroPendiente = forma
        previewView.removeCallbacks(rehacerPorTiempo)
        previewView.postDelayed(rehacerPorTiempo, ESPERA_MAXIMA_DEL_GIRO_MS)
        revisarElGiroPendiente()
        return true
    }

    private var giroPendiente: Orientacion? = null

    private fun revisarElGiroPendiente() {
        // Nothing is pending: a layout event is simply ignored.
        val pedido = giroPendiente ?: return
        val raiz = previewView.parent as? FrameLayout ?: return
        // Zero sizes mean the view has not been laid out yet. A square counts as vertical, since
        // width > height is false.
        val cuadroGiradoEnPantalla = raiz.width > 0 && raiz.height > 0 &&
            (raiz.width > raiz.height) == pedido.esHorizontal

        // La previa también tiene que tener ya la medida de la orientación pedida.
        val previaGirada = previewView.width > 0 && previewView.height > 0 &&
            (previewView.width > previewView.height) == pedido.esHorizontal
        // Example: waiting for horizontal, a 1080x2340 root fails (false vs true) and a 2340x1080
        // root passes; the preview must pass the same test too.
        if (cuadroGiradoEnPantalla && previaGirada) rehacerElGiroPendiente()
    }

    private fun rehacerElGiroPendiente() {
        // The null check makes this run once, whichever path wins, timeout or layout.
        giroPendiente ?: return
        giroPendiente = null
        previewView.removeCallbacks(rehacerPorTiempo)
        // Posted, so the rebuild runs after the layout pass that triggered it has finished.
        previewView.post { estudio.rehacerTrasElGiro() }
    }

    private fun fijarOrientacionDelEstudio(orientacion: Orientacion) {
        // Fixed landscape or portrait, so the device sensor cannot turn the screen away from the
        // frame shape.
        requestedOrientation = if (orientacion.esHorizontal) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Alinea la previa y la capa de overlays con la caja del cuadro dentro de
     * la raíz.
     */
    private fun ajustarCajaDelCuadro(orientacion: Orientacion) {
        val raiz = previewView.parent as? FrameLayout ?: return
        // When cajaDelCuadro gives no box, both views keep their current placement.
        val caja = cajaDelCuadro(raiz.width, raiz.height, orientacion) ?: return
        val programa = estudio.tamanoDelCuadro()
        // Sin resolución de la previa todavía, se usa la caja misma.
        val previa = estudio.resolucionDeLaPrevia() ?: caja
        val overlay = cajaDeLosOverlays(
            raiz.width,
            raiz.height,
            caja,
            previa.ancho,
            previa.alto,
            programa.ancho,
            programa.alto,
        )
        aplicarCajaDelCuadro(caja, overlay)
    }

    private fun aplicarCajaDelCuadro(caja: CajaDelCuadro, overlay: RectanguloEnLaVista) {
        // The preview is centered at the box size. The overlay layer is placed with top-start
        // gravity and margins at the computed rectangle, so it can be offset inside the box.
        ubicarLaVista(previewView, caja.ancho, caja.alto, Gravity.CENTER, 0, 0)
        ubicarLaVista(
            overlayLayer,
            overlay.ancho,
            overlay.alto,
            Gravity.TOP or Gravity.START,
            overlay.x,
            overlay.y,
        )
    }

    // Solo reasigna los parámetros si cambiaron, para no pedir otro pase de layout.
    private fun ubicarLaVista(vista: View, ancho: Int, alto: Int, gravedad: Int, x: Int, y: Int) {
        // Views whose parameters are not FrameLayout parameters are left untouched.
        val parametros = vista.layoutParams as? FrameLayout.LayoutParams ?: return
        val yaEsta = parametros.width == ancho && parametros.height == alto &&
            parametros.gravity == gravedad &&
            parametros.leftMargin == x && parametros.topMargin == y
        if (yaEsta) return
        parametros.width = ancho
        parametros.height = alto
        parametros.gravity = gravedad
        parametros.leftMargin = x
        parametros.topMargin = y
        // Reassigning layoutParams requests a new layout pass.
        vista.layoutParams = parametros
    }

    private fun revisarAntesDeSalirAlAire() {
        val permisoDeCamara =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        // Without the camera, missing permissions are requested and going on air stops here; the
        // user has to press publish again.
        if (permisoDeCamara != PackageManager.PERMISSION_GRANTED) {
            ensureMediaPermissions()
            return
        }
        val direccionRota = estudio.direccionRota()
        if (direccionRota != null) {
            // The pair's first and second fill the two placeholders of the message.
            preguntaDelAire = PreguntaDelAire.DireccionRota(
                getString(
                    R.string.emision_direccion_invalida,
                    direccionRota.first,
                    direccionRota.second,
                ),
            )
            return
        }
        confirmarSalida()
    }

    private fun confirmarSalida() {
        // FormaDelVideo is marked as on air before publishing starts.
        formaDelVideo.alSalirAlAire()
        onPublishClicked()
    }

    private lateinit var formaDelVideo: FormaDelVideo

    private fun medirElEspacioLibre() {
        horasDeGrabacion = runCatching {
            // Example: 4,000,000 bps is 500,000 bytes/s; 10,000,000,000 free bytes / 500,000 =
            // 20,000 s, / 3,600 = 5 hours, with integer division truncating. coerceAtLeast(1)
            // prevents a division by zero for bitrates below 8.
            val libre = StatFs(filesDir.absolutePath).availableBytes
            val bytesPorSegundo = (estudio.calidad().bitrateBps / 8).coerceAtLeast(1)
            (libre / bytesPorSegundo / 3_600L).toInt()
        }.getOrNull()
    }

    /**
     * Publica; si falta el permiso de cámara, primero pide los permisos que
     * falten.
     */
    private fun onPublishClicked() {
        val permisoDeCamara =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        // publicar is reached only with the camera permission granted; otherwise missing
        // permissions are requested instead.
        if (permisoDeCamara != PackageManager.PERMISSION_GRANTED) {
            ensureMediaPermissions()
            return
        }
        estudio.publicar()
    }

    /** Pregunta pendiente antes de salir al aire. */
    sealed interface PreguntaDelAire {
        /**
         * cuerpo holds the message text already formatted for display.
         */
        data class DireccionRota(val cuerpo: String) : PreguntaDelAire
    }

    companion object {
        /**
         * Upper bound, in milliseconds, on waiting for the views to show a requested rotation
         * before the pipeline is rebuilt anyway.
         */
        private const val ESPERA_MAXIMA_DEL_GIRO_MS = 1_500L
    }
}
