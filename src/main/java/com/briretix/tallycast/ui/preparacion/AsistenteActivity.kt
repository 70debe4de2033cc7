package com.briretix.tallycast.ui.preparacion

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.briretix.tallycast.MainActivity
import com.briretix.tallycast.R
import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.EnlacePublicacion
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.TipoDestino
import com.briretix.tallycast.core.auth.CuentaConectada
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.EstadoDeCuenta
import com.briretix.tallycast.core.auth.FlujoDeCuenta
import com.briretix.tallycast.core.auth.InicioDeConexion
import com.briretix.tallycast.core.auth.PendienteDeCuenta
import com.briretix.tallycast.core.auth.PublicacionFacebook
import com.briretix.tallycast.core.auth.PublicacionYoutube
import com.briretix.tallycast.core.auth.ResultadoDifusion
import com.briretix.tallycast.core.auth.TransporteHttpUrl
import com.briretix.tallycast.core.auth.VisibilidadDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube
import com.briretix.tallycast.data.ArchivosDeLaApp
import com.briretix.tallycast.data.Biblioteca
import com.briretix.tallycast.data.DestinoDeBiblioteca
import com.briretix.tallycast.data.DestinosRecordados
import com.briretix.tallycast.data.Equipo
import com.briretix.tallycast.data.EstadoDelPartido
import com.briretix.tallycast.data.GeneradorDeId
import com.briretix.tallycast.data.GuardadoEnPreferencias
import com.briretix.tallycast.data.Partido
import com.briretix.tallycast.data.temaElegido
import com.briretix.tallycast.data.logo.CodificadorDeImagenAndroid
import com.briretix.tallycast.data.logo.Logos
import com.briretix.tallycast.data.logo.ProcesadorDeLogo
import com.briretix.tallycast.ui.CalidadGuardada
import com.briretix.tallycast.ui.OrientacionGuardada
import com.briretix.tallycast.ui.biblioteca.EdicionDeBibliotecaActivity
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.cuenta.AccesoFacebook
import com.briretix.tallycast.ui.cuenta.AlmacenDeCuentaAndroid
import com.briretix.tallycast.ui.cuenta.AperturaDelNavegador
import com.briretix.tallycast.ui.cuenta.ResultadoDeFacebook
import com.briretix.tallycast.ui.theme.LivestudioTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Asistente previo al estudio: primero se eligen los dos equipos y después las
 *  salidas de la transmisión (teléfono, servidor, YouTube y Facebook). */
class AsistenteActivity : ComponentActivity() {

    private val prefs by lazy {
        getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE)
    }

    private val biblioteca by lazy {
        Biblioteca(
            guardado = GuardadoEnPreferencias(prefs),
            generadorDeId = GeneradorDeId.aleatorio,
        )
    }

    private val logos by lazy {
        Logos(
            archivos = ArchivosDeLaApp(filesDir),
            procesador = ProcesadorDeLogo(CodificadorDeImagenAndroid()),
        )
    }

    private val arranque by lazy { ArranqueAlEstudio(this, prefs) }

    // ---- Estado de la vista ---------------------------------------------

    private var paso by mutableStateOf(PasoDelAsistente.PARTIDO)
    private var armado by mutableStateOf(ArmadoDelPartido<Deporte>())
    private var ladoConLaHojaAbierta by mutableStateOf<LadoDelPartido?>(null)
    private var hojaDeLaTransmision by mutableStateOf<HojaDeLaTransmision?>(null)
    private var formatoElegido by mutableStateOf(Orientacion.POR_DEFECTO)
    // El teléfono y el servidor arrancan prendidos; en onCreate se pisan con lo recordado.
    private var grabarActivado by mutableStateOf(true)
    private var servidorActivado by mutableStateOf(true)
    private var direccionDelServidor by mutableStateOf("")

    private val calidadGuardada by lazy { CalidadGuardada(prefs, this) }
    private val orientacionGuardada by lazy { OrientacionGuardada(prefs, this) }
    private var calidadElegida by mutableStateOf(CalidadDeVideo.POR_DEFECTO)
    private var visibilidadElegida by mutableStateOf(VisibilidadDeYoutube.PRIVADA)

    /** En su perfil o en una página suya. */
    private var destinoDeFacebook by mutableStateOf<DestinoDeFacebook>(DestinoDeFacebook.Perfil)

    private var visibilidadDeFacebook by mutableStateOf(VisibilidadDeFacebook.PUBLICA)

    /** Lo que la persona escribió. Vacío significa usar el sugerido. */
    private var tituloEscrito by mutableStateOf("")
    private var descripcionEscrita by mutableStateOf("")

    /** Las plataformas se están preparando; mientras tanto no se puede continuar. */
    private var preparandoLaTransmision by mutableStateOf(false)

    // Las cuentas conectadas se leen del almacén al arrancar y en cada onResume.
    private val almacenDeCuenta by lazy { AlmacenDeCuentaAndroid(prefs, this) }

    private val flujoDeCuenta by lazy {
        FlujoDeCuenta(transporte = TransporteHttpUrl(), almacen = almacenDeCuenta)
    }

    private var cuentasGuardadas by mutableStateOf<Map<Plataforma, CuentaConectada>>(emptyMap())

    // Una salida se apaga marcándola, no borrando la cuenta.
    private var activacionDeLasSalidas by mutableStateOf<Map<Plataforma, Boolean>>(emptyMap())
    private var pendienteDeCuenta by mutableStateOf<PendienteDeCuenta?>(null)
    private var avisosDeLasCuentas by mutableStateOf<Map<Plataforma, String>>(emptyMap())

    /** Se abrió el navegador para conectar una cuenta; si se vuelve sin terminar, el
     *  intento se cancela. */
    private var navegadorAbierto by mutableStateOf(false)

    /** Sube en cada onResume y al guardar el servidor. `biblioteca` se lee, no es
     *  estado, así que sin esto el modelo no vuelve a leer la lista de equipos. */
    private var revision by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Routes system back through volver, so sheets and steps are unwound before the activity
        // finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = volver()
        })

        val recordados = biblioteca.destinosRecordados()
        val servidorGuardado = servidorDeLaBiblioteca()
        grabarActivado = recordados.grabarEnElTelefono
        // Both conditions must hold. Example: servidorApagado false, ids = [B], saved server id A
        // gives an off switch, because the saved server was not the one used last time.
        servidorActivado = !recordados.servidorApagado && conElServidorPrendido(recordados, servidorGuardado)
        // Only switched-off platforms are restored. An absent entry counts as on in salidaActiva,
        // so any platform not listed starts on.
        activacionDeLasSalidas = recordados.plataformasApagadas.associateWith { false }
        direccionDelServidor = servidorGuardado?.destino?.aMano?.url ?: ""
        calidadElegida = calidadGuardada.leer()
        formatoElegido = orientacionGuardada.leer()
        visibilidadElegida = recordados.visibilidadDeYoutube
        destinoDeFacebook = recordados.destinoDeFacebook
        visibilidadDeFacebook = recordados.visibilidadDeFacebook

        // Read before setContent so the first frame already shows the connected accounts.
        refrescarLaCuenta()

        setContent {
            LivestudioTheme(tema = temaElegido()) {
                AsistentePantalla(modelo = modelo(), acciones = acciones())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Bumping revision makes modelo re-read the teams, for example a team just created in
        // EdicionDeBibliotecaActivity.
        revision++
        // Volver del navegador sin conectar: se cancela el intento y se borran los avisos.
        if (navegadorAbierto) {
            navegadorAbierto = false
            flujoDeCuenta.cancelar()
            avisosDeLasCuentas = emptyMap()
        }
        refrescarLaCuenta()
    }

    // ---- Lo que ve el usuario --------------------------------------------

    @Composable
    private fun modelo(): ModeloAsistente {
        // Keyed on revision, so teams are read and logos decoded only when revision changes, not
        // on every recomposition.
        val equiposDeLaBiblioteca = remember(revision) { biblioteca.equipos() }
        val escudos = remember(revision) {
            equiposDeLaBiblioteca.associate { equipo ->
                equipo.id to equipo.logo?.let { nombre -> dibujarLogo(nombre) }
            }
        }
        val equipos = equiposDeLaBiblioteca.map { equipo ->
            EquipoEnLaLista(
                id = equipo.id,
                nombre = equipo.nombre,
                nombreCorto = equipo.nombreCorto,
                deporte = equipo.deporte,
                colorAsignado = equipo.colorAsignado,
                escudo = escudos[equipo.id],
            )
        }
        // Null when nothing is chosen for that side or the chosen id is no longer in the library.
        val local = equipos.firstOrNull { it.id == armado.localId }
        val visitante = equipos.firstOrNull { it.id == armado.visitanteId }

        // Al elegir el visitante con un deporte ya fijado, la lista se limita a los
        // equipos de ese deporte.
        val hoja = ladoConLaHojaAbierta?.let { lado ->
            val deLaLiga = if (lado == LadoDelPartido.VISITANTE && armado.deporte != null)
                equipos.filter { it.deporte == armado.deporte }
            else equipos

            HojaDeEquipos(
                lado = lado,
                equipos = deLaLiga,
                elegidoId = if (lado == LadoDelPartido.LOCAL) armado.localId else armado.visitanteId,
                otroLadoId = if (lado == LadoDelPartido.LOCAL) armado.visitanteId else armado.localId,
            )
        }

        val partido = ModeloDePartido(local = local, visitante = visitante, deporte = armado.deporte)

        return ModeloAsistente(
            titulo = getString(tituloDeEncabezado(paso)),
            paso = paso,
            indice = paso.ordinal,
            total = PasoDelAsistente.entries.size,
            partido = partido,
            destinos = ModeloDeDestinos(
                salidas = salidasDeDestino(),
                servidorActivo = servidorActivado,
                direccion = direccionDelServidor,
                direccionInvalida = direccionInvalida(direccionDelServidor),
                formato = formatoElegido,
                calidadElegida = calidadElegida,
                titulo = tituloEscrito,
                tituloSugerido = tituloSugeridoDeLaPublicacion(local?.nombre, visitante?.nombre),
                descripcion = descripcionEscrita,
                descripcionSugerida = descripcionSugeridaDeLaPublicacion(local?.nombre, visitante?.nombre),
            ),
            puedeContinuar = puedeContinuar(partido),
            preparando = preparandoLaTransmision,
            hojaDeEquipos = hoja,
            hojaDeLaTransmision = hojaDeLaTransmision,
        )
    }

    /** Las tres salidas posibles: YouTube, Facebook y la grabación en el teléfono. */
    private fun salidasDeDestino(): List<SalidaDeDestino> = listOf(
        salidaDeYoutube(
            nombre = getString(R.string.destination_youtube),
            cuenta = estadoDeLaCuenta(Plataforma.YOUTUBE),
            activa = salidaActiva(Plataforma.YOUTUBE),
            visibilidad = visibilidadElegida,
            nota = avisosDeLasCuentas[Plataforma.YOUTUBE],
        ),
        salidaDeFacebook(
            nombre = getString(R.string.destination_facebook),
            cuenta = estadoDeLaCuenta(Plataforma.FACEBOOK),
            activa = salidaActiva(Plataforma.FACEBOOK),
            destino = destinoDeFacebook,
            paginas = cuentasGuardadas[Plataforma.FACEBOOK]?.paginas.orEmpty(),
            visibilidad = visibilidadDeFacebook,
            nota = avisosDeLasCuentas[Plataforma.FACEBOOK],
        ),
        salidaDeGrabacion(getString(R.string.destination_phone), activa = grabarActivado),
    )

    private fun acciones() = AccionesDelAsistente(
        alVolver = ::volver,
        alAbrirHojaDeEquipos = { ladoConLaHojaAbierta = it },
        alElegirEquipo = ::elegirEquipo,
        alQuitarEquipo = ::quitarEquipo,
        alCrearEquipo = ::crearEquipo,
        alInvertirElPartido = ::invertirElPartido,
        alAlternarGrabar = {
            grabarActivado = !grabarActivado
            recordarLasSalidas()
        },
        alAlternarServidor = {
            servidorActivado = !servidorActivado
            recordarLasSalidas()
        },
        alEscribirDireccion = { direccionDelServidor = it },
        alElegirFormato = { formatoElegido = it },
        alElegirCalidad = ::elegirCalidad,
        alActivar = ::activarLaSalida,
        alDesactivar = {
            activacionDeLasSalidas = activacionDeLasSalidas + (it to false)
            recordarLasSalidas()
        },
        alElegirVisibilidad = { visibilidadElegida = it },
        alElegirDestinoDeFacebook = {
            destinoDeFacebook = it
            recordarOpcionesDeFacebook()
        },
        alElegirVisibilidadDeFacebook = {
            visibilidadDeFacebook = it
            recordarOpcionesDeFacebook()
        },
        alEscribirTitulo = { tituloEscrito = it },
        alEscribirDescripcion = { descripcionEscrita = it },
        alConectar = ::conectarLaCuenta,
        alDesconectar = ::desconectarLaCuenta,
        alAbrirHojaDeLaTransmision = { hojaDeLaTransmision = it },
        alCerrarHoja = ::cerrarHojas,
        alContinuar = ::continuar,
    )

    // ---- Las cuentas, Google y Meta ---------------------------------------

    /** Inicia la conexión de la cuenta, por el navegador o por el SDK de Facebook. Si
     *  falta la credencial, se avisa en la salida. */
    private fun conectarLaCuenta(plataforma: Plataforma) {
        // Earlier notices are cleared so only this attempt's result is shown.
        avisosDeLasCuentas = emptyMap()
        when (val inicio = flujoDeCuenta.iniciar(plataforma)) {
            InicioDeConexion.FaltaCredencial -> {
                avisar(plataforma, getString(R.string.armado_falta, getString(R.string.falta_conectar_cuenta)))
                refrescarLaCuenta()
            }
            is InicioDeConexion.Abrir -> {
                refrescarLaCuenta()
                // Set before opening so that the onResume after returning from the browser cancels
                // an unfinished attempt. It is reset right away when no browser could be opened.
                navegadorAbierto = true
                val seAbrio = AperturaDelNavegador.abrir(this, inicio.url)
                if (!seAbrio) {
                    navegadorAbierto = false
                    flujoDeCuenta.cancelar()
                    avisar(plataforma, getString(R.string.cuenta_error))
                    refrescarLaCuenta()
                }
            }
            InicioDeConexion.PorSdk -> {
                // El inicio de sesión de Facebook va por su SDK, no por el navegador.
                refrescarLaCuenta()
                AccesoFacebook.iniciarSesion(this) { alTerminarFacebook(plataforma, it) }
            }
        }
    }

    /** Con el token se guarda la cuenta; si se canceló solo se refresca el estado, y si
     *  falló además se avisa. */
    private fun alTerminarFacebook(plataforma: Plataforma, resultado: ResultadoDeFacebook) {
        when (resultado) {
            is ResultadoDeFacebook.Conectado -> guardarLaCuentaDeFacebook(plataforma, resultado.token)
            ResultadoDeFacebook.Cancelado -> refrescarLaCuenta()
            is ResultadoDeFacebook.Error -> {
                avisar(plataforma, getString(R.string.cuenta_error))
                refrescarLaCuenta()
            }
        }
    }

    private fun guardarLaCuentaDeFacebook(plataforma: Plataforma, token: String) {
        val respaldo = getString(R.string.destination_facebook)
        lifecycleScope.launch {
            // Saving goes to the IO thread. The refresh after it runs back on the main thread,
            // where the Compose state is written.
            withContext(Dispatchers.IO) { flujoDeCuenta.guardarDeFacebook(plataforma, token, respaldo) }
            refrescarLaCuenta()
        }
    }

    private fun desconectarLaCuenta(plataforma: Plataforma) {
        flujoDeCuenta.desconectar(plataforma)
        avisosDeLasCuentas = emptyMap()
        // Se olvida la marca: al volver a conectarla, la salida arranca prendida.
        activacionDeLasSalidas = activacionDeLasSalidas - plataforma
        recordarLasSalidas()
        refrescarLaCuenta()
    }

    private fun activarLaSalida(plataforma: Plataforma) {
        // An output cannot be switched on without a connected account, so no true entry exists for
        // an unconnected platform.
        if (cuentasGuardadas[plataforma] == null) return
        activacionDeLasSalidas = activacionDeLasSalidas + (plataforma to true)
        recordarLasSalidas()
    }

    /** Una cuenta conectada se usa salvo que se la haya despegado. Lo que apaga la
     *  salida es la marca, nunca la cuenta. */
    private fun salidaActiva(plataforma: Plataforma): Boolean =
        cuentasGuardadas[plataforma] != null && activacionDeLasSalidas[plataforma] != false

    /** Las plataformas con cuenta conectada y salida prendida, en el orden de [Plataforma]. */
    private fun plataformasActivas(): List<Plataforma> =
        Plataforma.entries.filter { salidaActiva(it) }

    /** Vuelve a leer las cuentas guardadas y la conexión pendiente. */
    private fun refrescarLaCuenta() {
        cuentasGuardadas = almacenDeCuenta.leerTodas()
        pendienteDeCuenta = almacenDeCuenta.pendiente()

        // A las cuentas a las que les falta la foto (propia o de alguna página) se la
        // completa en segundo plano.
        completarLaCuentaSiFalta()

        // Si la página elegida ya no está entre las de la cuenta, se vuelve al perfil.
        val paginas = cuentasGuardadas[Plataforma.FACEBOOK]?.paginas.orEmpty()
        (destinoDeFacebook as? DestinoDeFacebook.Pagina)?.let {
            // A page no longer listed for the account falls back to the profile, and that choice
            // is stored too.
            if (paginas.none { página -> página.id == it.id }) {
                destinoDeFacebook = DestinoDeFacebook.Perfil
                recordarOpcionesDeFacebook()
            }
        }
    }

    /**
     * Guards against overlapping photo fetches. refrescarLaCuenta runs on every onResume and after
     * most account actions, so without this flag each call would start another network round for
     * the same incomplete accounts. The flag is cleared before the results are checked, so a round
     * that updates nothing still allows the next call to try again.
     */
    private var pidiendoLaFoto = false

    private fun completarLaCuentaSiFalta() {
        val incompletas = cuentasGuardadas.values.filter { cuenta ->
            cuenta.foto == null || cuenta.paginas.any { it.foto == null }
        }
        if (incompletas.isEmpty() || pidiendoLaFoto) return
        pidiendoLaFoto = true
        lifecycleScope.launch {
            val actualizadas = withContext(Dispatchers.IO) {
                incompletas.mapNotNull { flujoDeCuenta.completarLaFoto(it) }
            }
            pidiendoLaFoto = false
            if (actualizadas.isEmpty()) return@launch

            // Returned accounts replace the shown ones by plataforma; one disconnected meanwhile
            // stays out. An account for which completarLaFoto gave null keeps its entry.
            cuentasGuardadas = cuentasGuardadas + actualizadas.filter { it.plataforma in cuentasGuardadas }.associateBy { it.plataforma }
        }
    }

    private fun estadoDeLaCuenta(plataforma: Plataforma): EstadoDeCuenta {
        cuentasGuardadas[plataforma]?.let { return EstadoDeCuenta.Conectada(it) }
        val pendiente = pendienteDeCuenta
        if (pendiente == null || pendiente.plataforma != plataforma) return EstadoDeCuenta.SinConectar
        // Un intento fallido se muestra como error, no como conexión en curso.
        return if (pendiente.fallo) EstadoDeCuenta.Error(pendiente.detalle) else EstadoDeCuenta.Conectando
    }

    // ---- Máquina de pasos ------------------------------------------------

    private fun puedeContinuar(partido: ModeloDePartido): Boolean = when (paso) {
        PasoDelAsistente.PARTIDO -> partido.puedeContinuar
        // The address check applies even while the server is switched off. Then at least one
        // output must remain usable: phone, a server with a parsable address, or an active
        // platform.
        PasoDelAsistente.TRANSMISION -> !preparandoLaTransmision &&
            !direccionInvalida(direccionDelServidor) &&
            // Algo tiene que quedar prendido: sin destinos no hay transmisión posible.
            (grabarActivado ||
                (servidorActivado && endpointDeLaDireccion(direccionDelServidor) != null) ||
                plataformasActivas().isNotEmpty())
    }

    private fun continuar() {
        when (paso) {
            PasoDelAsistente.PARTIDO -> paso = PasoDelAsistente.TRANSMISION
            PasoDelAsistente.TRANSMISION -> irAlEstudio()
        }
    }

    private fun volver() {
        // Back first closes any open sheet. Only with no sheet open does it step back or finish.
        if (ladoConLaHojaAbierta != null || hojaDeLaTransmision != null) return cerrarHojas()
        if (paso == PasoDelAsistente.TRANSMISION) paso = PasoDelAsistente.PARTIDO
        else finish()
    }

    private fun cerrarHojas() {
        ladoConLaHojaAbierta = null
        hojaDeLaTransmision = null
    }

    // ---- Equipos ---------------------------------------------------------

    private fun elegirEquipo(id: String) {
        val lado = ladoConLaHojaAbierta ?: return
        // An id missing from the library is ignored, and the sheet stays open.
        val elegido = biblioteca.equipos().firstOrNull { it.id == id } ?: return
        armado = elegirEquipoEnElArmado(lado, id, elegido.deporte, armado)
        // Changing a team clears the written title and description, so the suggestions built from
        // the new names are used.
        olvidarLaPublicacion()
        ladoConLaHojaAbierta = null
    }

    /** Al quitar un equipo se borran el título y la descripción escritos. */
    private fun quitarEquipo(lado: LadoDelPartido) {
        armado = quitarEquipoDelArmado(lado, armado)
        olvidarLaPublicacion()
    }

    private fun invertirElPartido() {
        // Swapping sides keeps the written texts. Only the suggested ones change, since they are
        // built from local and visitante.
        armado = invertirElArmado(armado)
    }

    private fun crearEquipo() {
        startActivity(EdicionDeBibliotecaActivity.intentDeEquipo(this, equipoId = null))
    }

    /** Vacía el título y la descripción escritos, así vuelven a usarse los sugeridos. */
    private fun olvidarLaPublicacion() {
        tituloEscrito = ""
        descripcionEscrita = ""
    }

    /** Si el logo no se puede leer o decodificar, el equipo queda sin escudo. */
    private fun dibujarLogo(nombre: String): Bitmap? = try {
        // Catching Throwable also covers errors such as running out of memory on a large image. A
        // logo that cannot be read or decoded leaves the team without a crest.
        logos.leer(nombre)?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
    } catch (e: Throwable) {
        null
    }

    // ---- Servidor --------------------------------------------------------

    private fun elegirCalidad(calidad: CalidadDeVideo) {
        // Selecting the current quality again writes nothing.
        if (calidad == calidadElegida) return
        calidadGuardada.guardar(calidad)
        calidadElegida = calidad
    }

    /** El destino y la visibilidad de Facebook quedan recordados para la próxima vez. */
    private fun recordarOpcionesDeFacebook() =
        biblioteca.guardarDestinosRecordados(biblioteca.destinosRecordados().copy(
            destinoDeFacebook = destinoDeFacebook,
            visibilidadDeFacebook = visibilidadDeFacebook,
        ))

    /** Recuerda qué salidas quedaron prendidas: el teléfono, el servidor y las
     *  plataformas apagadas. */
    private fun recordarLasSalidas() = biblioteca.guardarDestinosRecordados(
        biblioteca.destinosRecordados().copy(
            grabarEnElTelefono = grabarActivado,
            plataformasApagadas = activacionDeLasSalidas.filterValues { !it }.keys,
            servidorApagado = !servidorActivado,
        ),
    )

    private fun irAlEstudio() {
        // Teams are read again from the library. If either was deleted after being chosen,
        // continuing does nothing.
        val equipos = biblioteca.equipos()
        val local = equipos.firstOrNull { it.id == armado.localId } ?: return
        val visitante = equipos.firstOrNull { it.id == armado.visitanteId } ?: return

        // El servidor se guarda solo si está prendido y la dirección es válida.
        val servidor = if (servidorActivado) endpointDeLaDireccion(direccionDelServidor) else null
        val guardado = servidor?.let(::guardarElServidor)

        biblioteca.guardarDestinosRecordados(
            biblioteca.destinosRecordados().copy(
                ids = listOfNotNull(guardado?.id),
                grabarEnElTelefono = grabarActivado,
                visibilidadDeYoutube = visibilidadElegida,
                destinoDeFacebook = destinoDeFacebook,
                visibilidadDeFacebook = visibilidadDeFacebook,
                servidorApagado = !servidorActivado,
            ),
        )
        // The match is saved as PREPARADO before any platform is contacted, so it stays saved even
        // if every platform then fails.
        biblioteca.guardarPartido(Partido(local.id, visitante.id, EstadoDelPartido.PREPARADO))

        // Las plataformas activas con su cuenta conectada.
        val emitidas = plataformasActivas().mapNotNull { plataforma ->
            cuentasGuardadas[plataforma]?.let { plataforma to it }
        }.toMap()
        // With no platform active, the studio opens right away with only the server and/or phone,
        // and no network call is made.
        if (emitidas.isEmpty()) return entrarAlEstudio(local, visitante, guardado)

        // Facebook necesita un token con permiso de publicación; si no lo hay, se pide
        // antes de emitir.
        val sesionDeFacebook = when {
            // Facebook needs a token with publish permission. When there is none, this returns and
            // asks for it; emission then continues from the permission callback instead of from
            // here.
            Plataforma.FACEBOOK !in emitidas -> null
            else -> AccesoFacebook.tokenConPermisoDePublicacion()
                ?.let { SesionDePublicacionDeFacebook.ConToken(it) }
                ?: return pedirElPermisoDePublicacion(emitidas, local, visitante, guardado)
        }

        emitirEnLasSalidas(emitidas, sesionDeFacebook, local, visitante, guardado)
    }

    /** Suma el aviso de una plataforma a los que ya hay. */
    private fun avisar(plataforma: Plataforma, texto: String) {
        avisosDeLasCuentas = avisosDeLasCuentas + (plataforma to texto)
    }

    /** Prepara la transmisión en cada cuenta. Si ninguna quedó lista no se entra al
     *  estudio y quedan los avisos; si alguna sale, se entra con las que salieron. */
    private fun emitirEnLasSalidas(
        cuentas: Map<Plataforma, CuentaConectada>,
        sesionDeFacebook: SesionDePublicacionDeFacebook?,
        local: Equipo,
        visitante: Equipo,
        servidor: DestinoDeBiblioteca?,
    ) {
        preparandoLaTransmision = true

        val titulo = textoDeLaPublicacion(
            tituloEscrito,
            tituloSugeridoDeLaPublicacion(local.nombre, visitante.nombre),
        )
        val descripcion = textoDeLaPublicacion(
            descripcionEscrita,
            descripcionSugeridaDeLaPublicacion(local.nombre, visitante.nombre),
        )
        // These values are read on the main thread before the coroutine starts. The IO tasks then
        // never touch Compose state, and every platform publishes the same title, description,
        // privacy and target page.
        val visibilidadYoutube = visibilidadElegida
        val visibilidadFacebook = visibilidadDeFacebook
        val destinoFacebook = destinoDeFacebook
        val sinPermisoDeFacebook = getString(R.string.facebook_sin_permiso)
        // One instant shared by all platforms, so YouTube and Facebook receive the same `ahora`.
        val ahora = System.currentTimeMillis()

        // Each platform being prepared shows a "preparing" notice until its result arrives.
        // Notices for platforms outside `cuentas` stay as they are.
        avisosDeLasCuentas = avisosDeLasCuentas + cuentas.keys.associateWith { plataforma ->
            when (plataforma) {
                Plataforma.YOUTUBE -> getString(R.string.youtube_preparando)
                Plataforma.FACEBOOK -> getString(R.string.facebook_preparando)
            }
        }

        lifecycleScope.launch {
            // Las plataformas se preparan en paralelo.
            val resultados = coroutineScope {
                cuentas.values.map { cuenta ->
                    async(Dispatchers.IO) {
                        emitirEnLaPlataforma(
                            cuenta,
                            sesionDeFacebook,
                            sinPermisoDeFacebook,
                            destinoFacebook,
                            visibilidadYoutube,
                            visibilidadFacebook,
                            titulo,
                            descripcion,
                            ahora,
                        )
                    }
                }.awaitAll()
            }

            // This runs on the main thread (lifecycleScope), after all platforms have finished. It
            // unblocks puedeContinuar so the user can retry.
            preparandoLaTransmision = false
            val destinosDeLasCuentas = resultados.filterIsInstance<ResultadoDeLaSalida.Lista>()
            val salidasCaidas = resultados.filterIsInstance<ResultadoDeLaSalida.Fallo>()
            // Platforms that came back ready lose their "preparing" notice. Failed ones get it
            // overwritten with their reason on the next line.
            avisosDeLasCuentas = avisosDeLasCuentas - destinosDeLasCuentas.map { it.plataforma }.toSet()
            salidasCaidas.forEach { avisar(it.plataforma, it.motivo) }

            val emitidas = destinosDeLasCuentas.map { it.destino }

            // If no platform came back ready, the wizard stays open with the failure notices. The
            // server and phone recording are not started on their own in that case.
            if (emitidas.isEmpty()) return@launch
            entrarAlEstudio(local, visitante, servidor, emitidas)
        }
    }

    /** Prepara la transmisión en la plataforma de la cuenta y devuelve su destino o el
     *  motivo del fallo. */
    private fun emitirEnLaPlataforma(
        cuenta: CuentaConectada,
        sesionDeFacebook: SesionDePublicacionDeFacebook?,
        sinPermiso: String,
        destinoFacebook: DestinoDeFacebook,
        visibilidadYoutube: VisibilidadDeYoutube,
        visibilidadFacebook: VisibilidadDeFacebook,
        titulo: String,
        descripcion: String,
        ahoraMs: Long,
    ): ResultadoDeLaSalida {
        return when (cuenta.plataforma) {
            Plataforma.YOUTUBE -> when (
                val r = PublicacionYoutube(TransporteHttpUrl(), almacenDeCuenta.servicios()).preparar(
                    accessToken = cuenta.accessToken,
                    titulo = titulo,
                    descripcion = descripcion,
                    visibilidad = visibilidadYoutube,
                    ahora = ahoraMs,
                )
            ) {
                is ResultadoDifusion.Lista -> ResultadoDeLaSalida.Lista(
                    Plataforma.YOUTUBE,
                    Destino(
                        plataforma = Plataforma.YOUTUBE,
                        clave = r.clave,
                        enlacePublico = EnlacePublicacion.de(Plataforma.YOUTUBE, r.id),
                    ),
                )
                is ResultadoDifusion.Error -> ResultadoDeLaSalida.Fallo(Plataforma.YOUTUBE, r.motivo)
            }
            Plataforma.FACEBOOK -> {
                // A SinToken session fails only the Facebook output with its reason. YouTube is
                // still prepared in parallel, so a refused permission does not block the other
                // platform.
                val token = when (val sesion = sesionDeFacebook) {
                    is SesionDePublicacionDeFacebook.ConToken -> sesion.token
                    is SesionDePublicacionDeFacebook.SinToken ->
                        return ResultadoDeLaSalida.Fallo(Plataforma.FACEBOOK, sesion.motivo)
                    // A null session means no publish token was obtained, so Facebook fails with
                    // the no-permission message.
                    null -> return ResultadoDeLaSalida.Fallo(Plataforma.FACEBOOK, sinPermiso)
                }
                when (
                    val r = PublicacionFacebook(TransporteHttpUrl(), almacenDeCuenta.servicios()).preparar(
                        accessToken = token,
                        destino = destinoFacebook,
                        titulo = titulo,
                        descripcion = descripcion,
                        visibilidad = visibilidadFacebook,
                        ahora = ahoraMs,
                    )
                ) {
                    is ResultadoDifusion.Lista -> ResultadoDeLaSalida.Lista(
                        Plataforma.FACEBOOK,
                        Destino(
                            plataforma = Plataforma.FACEBOOK,
                            clave = r.clave,
                            enlacePublico = r.enlace,
                            enlaceOriginal = r.id,
                        ),
                    )
                    is ResultadoDifusion.Error -> ResultadoDeLaSalida.Fallo(Plataforma.FACEBOOK, r.motivo)
                }
            }
        }
    }

    /** Cómo terminó la preparación en una plataforma. */
    private sealed interface ResultadoDeLaSalida {
        data class Lista(val plataforma: Plataforma, val destino: Destino) : ResultadoDeLaSalida
        data class Fallo(val plataforma: Plataforma, val motivo: String) : ResultadoDeLaSalida
    }

    /** El token de Facebook con permiso de publicación, o el motivo por el que falta. */
    private sealed interface SesionDePublicacionDeFacebook {
        data class ConToken(val token: String) : SesionDePublicacionDeFacebook
        data class SinToken(val motivo: String) : SesionDePublicacionDeFacebook
    }

    private fun pedirElPermisoDePublicacion(
        cuentas: Map<Plataforma, CuentaConectada>,
        local: Equipo,
        visitante: Equipo,
        servidor: DestinoDeBiblioteca?,
    ) {
        // Blocks "continue" while the Facebook permission dialog is open, so a second tap cannot
        // start another emission.
        preparandoLaTransmision = true
        avisar(Plataforma.FACEBOOK, getString(R.string.facebook_pidiendo_permiso))

        AccesoFacebook.pedirPermisoDePublicacion(this) { resultado ->
            val sesion = when (resultado) {
                is ResultadoDeFacebook.Conectado ->
                    SesionDePublicacionDeFacebook.ConToken(resultado.token)
                ResultadoDeFacebook.Cancelado ->
                    SesionDePublicacionDeFacebook.SinToken(getString(R.string.facebook_sin_permiso))
                is ResultadoDeFacebook.Error ->
                    SesionDePublicacionDeFacebook.SinToken(getString(R.string.cuenta_error))
            }
            // Cancel and error still go on to emit. Facebook then fails with a reason, and the
            // other platforms proceed.
            emitirEnLasSalidas(cuentas, sesion, local, visitante, servidor)
        }
    }

    private fun entrarAlEstudio(
        local: Equipo,
        visitante: Equipo,
        servidor: DestinoDeBiblioteca?,
        destinosDeLasCuentas: List<Destino> = emptyList(),
    ) {
        // El estudio arranca con el formato elegido y todas las salidas prendidas.
        arranque.arrancar(
            deporte = local.deporte,
            equipoLocal = local.nombre,
            equipoVisitante = visitante.nombre,
            orientacion = formatoElegido,
            destinosElegidos = destinosDeLasCuentas + listOfNotNull(
                servidor?.destino,
                Destino.GRABAR.takeIf { grabarActivado },
            ),
        )
        startActivity(Intent(this, MainActivity::class.java))
    }

    // ---- Servidores en la biblioteca -------------------------------------

    /** La dirección escrita a mano queda guardada en la biblioteca. Si ya hay un destino
     *  a mano se lo reemplaza, así no se duplica. */
    private fun guardarElServidor(servidor: StreamEndpoint): DestinoDeBiblioteca {
        val destino = Destino(plataforma = null, clave = "", tipo = TipoDestino.A_MANO, aMano = servidor)
        // The host names the server. When the host is null or blank, the generic manual-server
        // label is used.
        val nombre = servidor.host.orEmpty().ifBlank { getString(R.string.asistente_servidor_a_mano) }

        val destinos = biblioteca.destinos()
        // At most one manual destination is kept. An existing one keeps its id and takes the new
        // name and address.
        val existente = destinos.firstOrNull { it.destino.esAMano }
        val guardado = if (existente == null) biblioteca.nuevoDestino(nombre, destino)
        else existente.copy(nombre = nombre, destino = destino)
        // The old entry is dropped by id and the new one appended. Example: [A, M(id 7)] becomes
        // [A, M'(id 7)], never two manual entries.
        biblioteca.guardarDestinos(destinos.filterNot { it.id == guardado.id } + guardado)

        // Bumping revision keeps modelo in step with the library after this write.
        revision++ // para que el modelo vuelva a leer la biblioteca
        return guardado
    }

    /** El destino a mano guardado, si lo hay. */
    private fun servidorDeLaBiblioteca(): DestinoDeBiblioteca? =
        biblioteca.destinos().firstOrNull { it.destino.esAMano }

    /** Sin servidor guardado o sin ids recordados, el servidor arranca prendido; si no,
     *  solo cuando su id está entre los recordados. */
    private fun conElServidorPrendido(
        recordados: DestinosRecordados,
        servidor: DestinoDeBiblioteca?,
    ): Boolean = servidor == null || recordados.ids.isEmpty() || servidor.id in recordados.ids
}
