/*
 * Builds the scene editor screen as a view over ModeloDelEditorDeEscena. Every edit asks the model
 * for a new model and hands it to alCambiar, and the caller then passes it back as estado.
 * Transient UI state lives here in remembered variables: the selected element id, whether the
 * background panel is open, and which sheet, dialog and menu are showing. Picked images are first
 * copied into the media storage in a coroutine. They are then applied to the latest model through
 * rememberUpdatedState holders. Private helpers draw the bar, the three panels, chip groups, rows
 * and dialogs, and map each element kind to its type, icon and strings.
 */
package com.briretix.tallycast.ui.escenas

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Carrusel
import com.briretix.tallycast.core.ColorDeTexto
import com.briretix.tallycast.core.DisposicionDeLosEquipos
import com.briretix.tallycast.core.ElementoDeLaCapa
import com.briretix.tallycast.core.Encuadre
import com.briretix.tallycast.core.Equipos
import com.briretix.tallycast.core.EstiloMarcador
import com.briretix.tallycast.core.Fondo
import com.briretix.tallycast.core.Imagen
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.NombresDelMarcador
import com.briretix.tallycast.core.SentidoDelSlide
import com.briretix.tallycast.core.TamanoDeTexto
import com.briretix.tallycast.core.Texto
import com.briretix.tallycast.ui.MediosDelCarrusel
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista
import com.briretix.tallycast.ui.componentes.IconoDeEquipos
import com.briretix.tallycast.ui.componentes.IconoDeImagen
import com.briretix.tallycast.ui.componentes.IconoDeSuma
import com.briretix.tallycast.ui.componentes.IconoDeVerConOtrosEquipos
import com.briretix.tallycast.ui.componentes.IconoDeVolver
import com.briretix.tallycast.ui.preparacion.HojaDelAsistente
import com.briretix.tallycast.ui.theme.Elevacion
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.tocable
import com.briretix.tallycast.ui.ColoresDeLaEscena

/** Los colores lisos del fondo, con su nombre. */
private val ColoresDelFondo = listOf(
    R.string.escenas_color_negro to 0xFF000000.toInt(),
    R.string.escenas_color_blanco to 0xFFFFFFFF.toInt(),
    R.string.escenas_color_gris to 0xFF6B7078.toInt(),
    R.string.escenas_color_verde to 0xFF1F6B3A.toInt(),
    R.string.escenas_color_azul_noche to 0xFF14213D.toInt(),
    R.string.escenas_color_vino to 0xFF6D1A36.toInt(),
    R.string.escenas_color_amarillo to 0xFFF2C230.toInt(),
)

/**
 * La pantalla del editor de escenas: arriba la barra (volver, nombre, orientación, muestra,
 * opciones y guardar), en el medio el lienzo con la escena y, abajo, el panel de las capas, del
 * elemento elegido o del fondo. Las hojas agregan elementos, aplican diseños y eligen los equipos
 * de la muestra; los diálogos descartan, renombran y borran.
 *
 * Cada cambio llega como un modelo nuevo a [alCambiar]. [aplicaElDibujo]: abierto desde el
 * Estudio, la forma queda fija y guardar pone la escena al aire. [bloqueadaEnVivo]: la escena
 * está al aire y no se borra.
 */
@Composable
internal fun PantallaEditorDeEscena(
    estado: ModeloDelEditorDeEscena,
    equipos: List<EquipoEnLaLista>,
    medios: MediosDelCarrusel,
    puedeAñadir: Boolean,
    muestraDelPanel: MuestraDelPartido?,
    alCambiar: (ModeloDelEditorDeEscena) -> Unit,
    onGuardarYVolver: () -> Unit,
    onGuardarYNuevo: () -> Unit,
    onBorrar: () -> Unit,
    onCancelar: () -> Unit,
    aplicaElDibujo: Boolean,
    bloqueadaEnVivo: Boolean,
) {
    // The selection is kept as an id, not as an element, because every change brings new element
    // instances; elegido resolves it again on each composition.
    var seleccionado by remember { mutableStateOf<String?>(null) }
    // Only consulted when no element is selected, because the panel choice below gives a selected
    // element priority.
    var enElFondo by remember { mutableStateOf(false) }
    // At most one sheet shows at a time; setting this to null closes whichever is open.
    var hoja by remember { mutableStateOf<HojaDelEditor?>(null) }
    // The dialogs are composed outside the main Box, each in its own Dialog window.
    var dialogo by remember { mutableStateOf<DialogoDelEditor?>(null) }
    // When true, the options menu and a full-screen catcher for outside taps are drawn over the
    // screen.
    var menu by remember { mutableStateOf(false) }
    // The sport and teams used for the preview are remembered here and kept apart from the scene
    // model. datos turns them into what the canvas and the colour swatches use, given the
    // localized home and away labels.
    val seleccion = recordarSeleccionDeLaMuestra(equipos, muestraDelPanel)
    val datos = seleccion.datos(stringResource(R.string.team_home), stringResource(R.string.team_away))
    // If the selected id is no longer in the list, for example after removing the element or
    // applying a design, elegido is null and the layer list shows again.
    val elegido = estado.elementos.firstOrNull { it.id == seleccionado }
    // With changes, leaving asks first.
    val volver = { if (estado.hayCambios) dialogo = DialogoDelEditor.DESCARTAR else onCancelar() }
    // System back takes the same path as the bar's back button, so unsaved changes always prompt
    // before leaving.
    BackHandler(onBack = volver)

    // Las imágenes elegidas se copian a los medios; la imagen y el fondo toman una, el carrusel
    // las suma al final.
    val contexto = LocalContext.current
    // The copies run in this composition-bound scope, so leaving the screen cancels any copy still
    // in progress.
    val alcance = rememberCoroutineScope()
    // The copy finishes later, possibly after more edits. Reading these holders at that moment
    // applies the result to the newest model and sends it through the newest callback, not the
    // ones captured when the picker opened.
    val vigente = rememberUpdatedState(estado)
    val cambiar = rememberUpdatedState(alCambiar)
    // Set just before the single-image picker launches. It tells a background photo apart from an
    // Imagen element, since both use elegirUna.
    var paraElFondo by remember { mutableStateOf(false) }
    // An empty pick does nothing. Otherwise the URIs are copied in a coroutine, with the current
    // time passed to nombresDeLasCopias. alCopiar is called only when at least one name comes
    // back, so a pick that yields no copies leaves the model untouched.
    fun copiar(elegidas: List<Uri>, alCopiar: (List<String>) -> Unit) {
        if (elegidas.isNotEmpty()) alcance.launch {
            nombresDeLasCopias(elegidas, contexto, medios, System.currentTimeMillis()).takeIf { it.isNotEmpty() }?.let(alCopiar)
        }
    }
    // A cancelled picker returns a null URI. listOfNotNull turns it into an empty list, so copiar
    // does nothing.
    val elegirUna = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        copiar(listOfNotNull(uri)) { nombres ->
            val id = seleccionado
            // seleccionado is read when the copy finishes. A background pick, or one made when
            // nothing is selected any more, becomes a photo background from the first name.
            // Otherwise the name replaces the file of the selected element if it is an Imagen; any
            // other element comes back unchanged.
            cambiar.value(
                if (paraElFondo || id == null) vigente.value.cambiarFondo(Fondo.Foto(nombres.first()))
                else vigente.value.cambiar(id) { (it as? Imagen)?.copy(archivo = nombres.first()) ?: it },
            )
        }
    }
    // The multiple picker only serves a carousel. The id is taken when the pick returns, and with
    // no selection the result is dropped before anything is copied.
    val elegirVarias = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val id = seleccionado ?: return@rememberLauncherForActivityResult
        copiar(uris) { nombres ->
            cambiar.value(vigente.value.cambiar(id) { (it as? Carrusel)?.let { c -> c.copy(imagenes = c.imagenes + nombres).acotado() } ?: it })
        }
    }

    // The Box stacks its children in order, so the sheets and the menu drawn after the column
    // appear over the canvas and the panel.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colores.fondo)) {
        Column(Modifier.fillMaxSize()) {
            // The bar gets the same volver as system back, and its save button always calls
            // onGuardarYVolver.
            BarraDelEditor(
                estado = estado,
                aplicaElDibujo = aplicaElDibujo,
                bloqueadaEnVivo = bloqueadaEnVivo,
                alVolver = volver,
                alCambiar = alCambiar,
                alVer = { hoja = HojaDelEditor.VER },
                alAbrirElMenu = { menu = true },
                alGuardar = onGuardarYVolver,
            )
            // Selecting on the canvas also closes the background panel, so the element's panel
            // shows. Moving or resizing there goes through cambiarLugar on the current model.
            EscenarioDelEditor(
                escena = estado.borrador,
                orientacion = estado.orientacion,
                datos = datos,
                medios = medios,
                seleccionado = elegido?.id,
                alSeleccionar = { seleccionado = it; enElFondo = false },
                alCambiarLugar = { id, lugar -> alCambiar(estado.cambiarLugar(id, lugar)) },
                modificador = Modifier.weight(1f).testTag(EtiquetasDelEditor.PREVIA),
            )
            // The panel shares the height below the bar equally with the canvas through weight 1
            // each, and scrolls when its content is taller.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .testTag(EtiquetasDelEditor.PANEL)
                    .verticalScroll(rememberScrollState())
                    .padding(MedidasDeEscenas.margenDelPanel),
                verticalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
            ) {
                // The order of the branches sets priority: a selected element wins over the
                // background panel, which wins over the layer list.
                when {
                    // The team main colours may be null when the preview has no team. Choosing an
                    // image clears paraElFondo so the result lands on the element; a carousel
                    // opens the multiple picker and other kinds open the single one.
                    elegido != null -> PanelDelElemento(
                        estado, elegido, datos.equipos.local?.colorPrincipal, datos.equipos.visitante?.colorPrincipal,
                        alCambiar = alCambiar,
                        alVolver = { seleccionado = null },
                        alElegirImagen = {
                            paraElFondo = false
                            if (elegido is Carrusel) elegirVarias.launch("image/*") else elegirUna.launch("image/*")
                        },
                    )
                    // Choosing a photo sets paraElFondo before launching, so the single pick
                    // becomes the background. The style only changes once a copy succeeds.
                    enElFondo -> PanelDelFondo(
                        fondo = estado.borrador.fondo,
                        alCambiar = { alCambiar(estado.cambiarFondo(it)) },
                        alElegirFoto = { paraElFondo = true; elegirUna.launch("image/*") },
                        alVolver = { enElFondo = false },
                    )
                    else -> PanelDeLasCapas(
                        estado = estado,
                        alElegir = { seleccionado = it },
                        alAlternar = { alCambiar(estado.alternarVisibilidad(it)) },
                        alAgregar = { hoja = HojaDelEditor.AGREGAR },
                        alVerElFondo = { enElFondo = true },
                        alVerLosDisenos = { hoja = HojaDelEditor.DISENOS },
                    )
                }
            }
        }

        when (hoja) {
            // Lists only the types the model offers through tiposDisponibles.
            HojaDelEditor.AGREGAR -> HojaDelAsistente(stringResource(R.string.escenas_agregar_elemento), { hoja = null }) {
                estado.tiposDisponibles().forEach { tipo ->
                    FilaDelEditor(tipo.icono(), stringResource(tipo.rotulo()), {
                        // The new model is kept in a local so the same instance is sent out and
                        // searched for the added id.
                        val nuevo = estado.agregar(tipo)
                        alCambiar(nuevo)
                        // The new element sits at the front, the end of the list.
                        seleccionado = nuevo.elementos.lastOrNull()?.id
                        // The sheet closes after adding, and the panel switches to the new element
                        // because seleccionado now points to it.
                        hoja = null
                    })
                }
            }
            HojaDelEditor.DISENOS -> HojaDelAsistente(stringResource(R.string.escenas_empezar_de_un_diseno), { hoja = null }) {
                estado.disenos.forEach { diseno ->
                    FilaDelEditor(IconoDeDisenosDelEditor, diseno.nombre, {
                        // Applying a design keeps seleccionado as it was. If that id is missing
                        // from the design's elements, elegido turns null and the layer list
                        // returns.
                        alCambiar(estado.aplicarDiseno(diseno))
                        hoja = null
                    })
                }
            }
            // These choices change only the preview selection through its own functions and never
            // call alCambiar, so they do not mark the scene as changed.
            HojaDelEditor.VER -> HojaDeVerConOtrosEquipos(
                equipos = equipos,
                deporte = seleccion.deporte,
                localId = seleccion.local?.id,
                visitanteId = seleccion.visitante?.id,
                alElegirDeporte = seleccion::elegirDeporte,
                alElegirLocal = seleccion::elegirLocal,
                alElegirVisitante = seleccion::elegirVisitante,
                alCerrar = { hoja = null },
            )
            // With no sheet there is nothing extra to draw.
            null -> Unit
        }

        // El menú de más opciones, bajo la barra a la derecha; tocar afuera lo cierra.
        if (menu) {
            // Drawn before the menu column, so the column sits on top and only taps outside it
            // reach this catcher.
            Box(Modifier.fillMaxSize().tocable(escala = 1f) { menu = false })
            // Placed at the top end, just below the bar's height, with the same side gap as the
            // chips.
            Column(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = MedidasDeEscenas.altoDeLaBarra, end = MedidasDeEscenas.aireEntreChips)
                    .width(MedidasDeEscenas.anchoDelMenu)
                    .shadow(Elevacion.minima, MaterialTheme.shapes.small)
                    .clip(MaterialTheme.shapes.small)
                    .background(MaterialTheme.colores.elevada),
            ) {
                // Renaming and deleting are offered only for the user's own scenes (esPropia),
                // duplicating only when puedeAñadir is true, and deleting never while the scene is
                // on air. Each option closes the menu before it acts.
                if (estado.esPropia) OpcionDelMenu(R.string.escenas_renombrar) { menu = false; dialogo = DialogoDelEditor.NOMBRE }
                if (puedeAñadir) OpcionDelMenu(R.string.escenas_duplicar) { menu = false; onGuardarYNuevo() }
                if (estado.esPropia && !bloqueadaEnVivo) OpcionDelMenu(R.string.escenas_borrar) { menu = false; dialogo = DialogoDelEditor.BORRAR }
            }
        }
    }

    when (dialogo) {
        // Confirming closes the dialog and leaves through onCancelar without saving; dismissing
        // keeps editing.
        DialogoDelEditor.DESCARTAR -> DialogoDeEscena(
            titulo = stringResource(R.string.escenas_descartar_titulo),
            confirmar = stringResource(R.string.escenas_descartar),
            alConfirmar = { dialogo = null; onCancelar() },
            alCerrar = { dialogo = null },
        )
        // The delete itself belongs to onBorrar; this dialog only asks first.
        DialogoDelEditor.BORRAR -> DialogoDeEscena(
            titulo = stringResource(R.string.escenas_borrar_titulo),
            confirmar = stringResource(R.string.escenas_borrar),
            alConfirmar = { dialogo = null; onBorrar() },
            alCerrar = { dialogo = null },
        )
        DialogoDelEditor.NOMBRE -> {
            // The draft is remembered only while this branch stays composed. Reopening the dialog
            // starts again from the model's name, and cancelling throws the draft away.
            var nombre by remember { mutableStateOf(estado.nombre) }
            // Only confirming sends a renamed model; typing alone changes nothing in estado.
            DialogoDeEscena(
                titulo = stringResource(R.string.escenas_renombrar),
                confirmar = stringResource(R.string.escenas_listo),
                alConfirmar = { dialogo = null; alCambiar(estado.renombrar(nombre)) },
                alCerrar = { dialogo = null },
            ) {
                // Each keystroke updates only the local draft.
                CampoDeTextoDelEditor(nombre, { nombre = it }, stringResource(R.string.escenas_nombre_de_la_escena))
            }
        }
        // With no dialog open nothing is composed here.
        null -> Unit
    }
}

/** La barra de arriba del editor. */
@Composable
private fun BarraDelEditor(
    estado: ModeloDelEditorDeEscena,
    aplicaElDibujo: Boolean,
    bloqueadaEnVivo: Boolean,
    alVolver: () -> Unit,
    alCambiar: (ModeloDelEditorDeEscena) -> Unit,
    alVer: () -> Unit,
    alAbrirElMenu: () -> Unit,
    alGuardar: () -> Unit,
) {
    // The row is fixed at the bar height that the options menu also uses as its top offset.
    Row(
        Modifier.fillMaxWidth().height(MedidasDeEscenas.altoDeLaBarra).padding(horizontal = MedidasDeEscenas.aireEntreChips),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back follows the same rule as system back: it asks first when there are changes.
        BotonDeIconoDelEditor(IconoDeVolver, stringResource(R.string.escenas_volver), alVolver)
        // A blank name shows the untitled placeholder, cut to one line with an ellipsis.
        Text(
            estado.nombre.ifBlank { stringResource(R.string.escenas_sin_nombre) },
            Modifier.weight(1f),
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium.copy(fontSize = 17.sp, fontWeight = FontWeight.SemiBold),
        )
        // Shows a static label when the scene is on air.
        if (bloqueadaEnVivo) RotuloDelEditor(stringResource(R.string.escenas_al_aire))
        // From the Estudio the shape stays the Estudio's.
        if (!aplicaElDibujo) SelectorDeOrientacion(estado.orientacion) { alCambiar(estado.conOrientacion(it)) }
        // Opens the sheet that changes the preview's sport and teams.
        BotonDeIconoDelEditor(IconoDeVerConOtrosEquipos, stringResource(R.string.escenas_ver_con_otros_equipos), alVer)
        BotonDeIconoDelEditor(IconoDeOpcionesDelEditor, stringResource(R.string.escenas_mas_opciones), alAbrirElMenu)
        // The label reads "put on air" only when the editor was opened from the Estudio and the
        // scene is not already live; the action is onGuardarYVolver in every case.
        BotonDeIconoDelEditor(
            IconoDeListoDelEditor,
            stringResource(if (aplicaElDibujo && !bloqueadaEnVivo) R.string.escenas_poner_al_aire else R.string.escenas_guardar),
            alGuardar,
            resaltado = true,
        )
    }
}

/**
 * A full-width menu row. Its semantics merge into one button whose description is the label text.
 */
@Composable
private fun OpcionDelMenu(texto: Int, alTocar: () -> Unit) {
    val rotulo = stringResource(texto)
    Box(
        Modifier
            .fillMaxWidth()
            .height(MedidasDeEscenas.altoDelMenu)
            .tocable(onClick = alTocar)
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = rotulo }
            .padding(horizontal = MedidasDeEscenas.margen),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(rotulo, color = MaterialTheme.colores.tinta, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp))
    }
}

/** Las capas de la orientación editada, del frente al fondo, y el acceso al fondo y los diseños. */
@Composable
private fun ColumnScope.PanelDeLasCapas(
    estado: ModeloDelEditorDeEscena,
    alElegir: (String) -> Unit,
    alAlternar: (String) -> Unit,
    alAgregar: () -> Unit,
    alVerElFondo: () -> Unit,
    alVerLosDisenos: () -> Unit,
) {
    // The add button in the title opens the AGREGAR sheet.
    TituloDelPanel(stringResource(R.string.escenas_capas), accion = {
        BotonSecundarioDelEditor(stringResource(R.string.escenas_agregar_elemento), alAgregar, icono = IconoDeSuma)
    })
    // With no elements, no card is drawn, and only the title and the bottom buttons remain.
    if (estado.elementos.isNotEmpty()) TarjetaDelEditor {
        // The model lists elements from back to front, so reversing shows the front element first.
        // i counts rows from the top, which puts separators only between rows.
        estado.elementos.asReversed().forEachIndexed { i, elemento ->
            if (i > 0) SeparadorDeFila()
            val nombre = nombreDe(elemento)
            // Hidden state comes from the model. A hidden row stays tappable but its text is
            // dimmed.
            val oculto = estado.estaOculto(elemento.id)
            FilaDelEditor(tipoDe(elemento).icono(), nombre, { alElegir(elemento.id) }, atenuada = oculto) {
                // The eye button toggles visibility without selecting the row. Its label names the
                // element only for "show".
                BotonDeIconoDelEditor(
                    if (oculto) IconoDeOjoApagadoDelEditor else IconoDeOjoDelEditor,
                    if (oculto) stringResource(R.string.escenas_mostrar, nombre) else stringResource(R.string.escenas_ocultar),
                    { alAlternar(elemento.id) },
                )
            }
        }
    }
    // The design button always shows, while the background button depends on the camera check
    // below.
    Row(horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips)) {
        // With the camera the background is not drawn.
        if (!estado.borrador.conCamara) {
            BotonSecundarioDelEditor(stringResource(R.string.escenas_fondo), alVerElFondo, icono = IconoDeFondoDelEditor)
        }
        BotonSecundarioDelEditor(stringResource(R.string.escenas_disenos), alVerLosDisenos, icono = IconoDeDisenosDelEditor)
    }
}

/** El fondo de la escena: los colores de los equipos, un color liso o una foto. */
@Composable
private fun ColumnScope.PanelDelFondo(
    fondo: Fondo,
    alCambiar: (Fondo) -> Unit,
    alElegirFoto: () -> Unit,
    alVolver: () -> Unit,
) {
    // Back only closes this panel; the background already chosen stays as it is.
    TituloDelPanel(stringResource(R.string.escenas_fondo), alVolver = alVolver)
    // The chip indices stand for the styles: 0 for team colours, 1 for plain colour, 2 for photo.
    // The current Fondo decides which chip is marked.
    Opciones(
        stringResource(R.string.escenas_estilo),
        listOf(
            0 to stringResource(R.string.escenas_fondo_colores),
            1 to stringResource(R.string.escenas_fondo_color_liso),
            2 to stringResource(R.string.escenas_fondo_foto),
        ),
        when (fondo) { Fondo.Equipos -> 0; is Fondo.Color -> 1; is Fondo.Foto -> 2 },
    ) {
        // Index 2 only opens the picker, so a cancelled pick leaves the old background in place.
        when (it) {
            0 -> alCambiar(Fondo.Equipos)
            // Tapping plain colour while one is already set keeps it. Coming from another style
            // starts with the first entry of ColoresDelFondo.
            1 -> if (fondo !is Fondo.Color) alCambiar(Fondo.Color(ColoresDelFondo.first().second))
            else -> alElegirFoto()
        }
    }
    // Only the plain colour and photo styles have extra controls.
    when (fondo) {
        is Fondo.Color -> {
            RotuloDelEditor(stringResource(R.string.escenas_color))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips)) {
                // A swatch is marked when its ARGB value equals the background's exactly.
                ColoresDelFondo.forEach { (nombre, argb) ->
                    MuestraDeColorDelEditor(Color(argb), stringResource(nombre), fondo.argb == argb, { alCambiar(Fondo.Color(argb)) })
                }
            }
        }
        is Fondo.Foto -> BotonSecundarioDelEditor(stringResource(R.string.escenas_cambiar_foto), alElegirFoto, icono = IconoDeImagen)
        // Team colours need no further options.
        Fondo.Equipos -> Unit
    }
}

/** El elemento elegido: su orden, visibilidad, tamaño, opacidad y lo propio de su tipo. */
@Composable
private fun ColumnScope.PanelDelElemento(
    estado: ModeloDelEditorDeEscena,
    elemento: ElementoDeLaCapa,
    colorLocal: Int?,
    colorVisitante: Int?,
    alCambiar: (ModeloDelEditorDeEscena) -> Unit,
    alVolver: () -> Unit,
    alElegirImagen: () -> Unit,
) {
    // Every action in this panel targets the element by this id, through the model's functions.
    val id = elemento.id
    // The position in the draw order: 0 is the back and lastIndex is the front. It enables "to
    // front" only below the last index and "back" only above 0.
    val indice = estado.elementos.indexOfFirst { it.id == id }
    // Applies a change to this element. ajustaElAlto routes it through cambiarAjustandoElAlto,
    // which only text size, team layout and scoreboard style use below.
    fun cambio(ajustaElAlto: Boolean = false, nuevo: (ElementoDeLaCapa) -> ElementoDeLaCapa) =
        alCambiar(if (ajustaElAlto) estado.cambiarAjustandoElAlto(id, nuevo) else estado.cambiar(id, nuevo))
    // The visibility button here reads elemento.visible, while the layer list asks
    // estado.estaOculto.
    TituloDelPanel(stringResource(tipoDe(elemento).nombre()), alVolver = alVolver, accion = {
        BotonDeIconoDelEditor(IconoAlFrenteDelEditor, stringResource(R.string.escenas_al_frente),
            { alCambiar(estado.alFrente(id)) }, habilitado = indice < estado.elementos.lastIndex)
        BotonDeIconoDelEditor(IconoAtrasDelEditor, stringResource(R.string.escenas_atras),
            { alCambiar(estado.atras(id)) }, habilitado = indice > 0)
        val oculto = !elemento.visible
        BotonDeIconoDelEditor(
            if (oculto) IconoDeOjoApagadoDelEditor else IconoDeOjoDelEditor,
            if (oculto) stringResource(R.string.escenas_mostrar, stringResource(tipoDe(elemento).nombre())) else stringResource(R.string.escenas_ocultar),
            { alCambiar(estado.ocultar(id, !oculto)) },
        )
    })
    // Size is the width fraction, shown as a rounded percentage, so ancho 0.5 reads 50. The slider
    // is limited to the range 0.08 to 1.
    ControlDeslizante(
        stringResource(R.string.escenas_tamano),
        stringResource(R.string.escenas_tamano_valor, (elemento.lugar.ancho * 100).roundToInt()),
        elemento.lugar.ancho,
        { alCambiar(estado.cambiarTamano(id, it)) },
        rango = 0.08f..1f,
    )
    // Opacity shows the same way, so 0.75 reads 75. The slider's range is left to
    // ControlDeslizante's default.
    ControlDeslizante(
        stringResource(R.string.escenas_opacidad),
        stringResource(R.string.escenas_opacidad_valor, (elemento.opacidad * 100).roundToInt()),
        elemento.opacidad,
        { alCambiar(estado.cambiarOpacidad(id, it)) },
    )
    // Each branch casts inside cambio to the same type it matched, and builds the copy from the
    // element passed in.
    when (elemento) {
        is Texto -> {
            // Every keystroke sends a new model with the edited text.
            CampoDeTextoDelEditor(elemento.texto, { t -> cambio { (it as Texto).copy(texto = t) } }, stringResource(R.string.escenas_texto))
            // Each datum adds its variable to the text.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips)) {
                listOf(
                    R.string.escenas_dato_local to "{local}",
                    R.string.escenas_dato_visitante to "{visitante}",
                    R.string.escenas_dato_marcador to "{marcador}",
                    R.string.escenas_dato_periodo to "{periodo}",
                ).forEach { (rotulo, variable) ->
                    ChipDeOpcion(stringResource(rotulo), false, { cambio { (it as Texto).copy(texto = it.texto + variable) } })
                }
            }
            // The chosen size also goes through the height adjustment.
            Opciones(
                stringResource(R.string.escenas_tamano_de_letra),
                listOf(
                    TamanoDeTexto.ETIQUETA to stringResource(R.string.escenas_tamano_etiqueta),
                    TamanoDeTexto.CHICO to stringResource(R.string.escenas_tamano_chico),
                    TamanoDeTexto.MEDIANO to stringResource(R.string.escenas_tamano_mediano),
                    TamanoDeTexto.GRANDE to stringResource(R.string.escenas_tamano_grande),
                ),
                elemento.tamano,
            ) { t -> cambio(ajustaElAlto = true) { (it as Texto).copy(tamano = t) } }
            // The first three text colours are fixed; the last two follow the preview's teams.
            RotuloDelEditor(stringResource(R.string.escenas_color))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips)) {
                // Team swatches show the preview team's main colour, or
                // ColoresDeLaEscena.SIN_COLOR_DE_EQUIPO when there is none. The element stores
                // only the ColorDeTexto choice, never the ARGB shown.
                listOf(
                    Triple(ColorDeTexto.BLANCO, R.string.escenas_color_blanco, 0xFFFFFFFF.toInt()),
                    Triple(ColorDeTexto.NEGRO, R.string.escenas_color_negro, 0xFF000000.toInt()),
                    Triple(ColorDeTexto.AMARILLO, R.string.escenas_color_amarillo, 0xFFF2C230.toInt()),
                    Triple(ColorDeTexto.COLOR_LOCAL, R.string.escenas_color_local, colorLocal ?: ColoresDeLaEscena.SIN_COLOR_DE_EQUIPO),
                    Triple(ColorDeTexto.COLOR_VISITANTE, R.string.escenas_color_visitante, colorVisitante ?: ColoresDeLaEscena.SIN_COLOR_DE_EQUIPO),
                ).forEach { (color, nombre, argb) ->
                    MuestraDeColorDelEditor(Color(argb), stringResource(nombre), elemento.color == color, { cambio { (it as Texto).copy(color = color) } })
                }
            }
        }
        is Imagen -> {
            // The label depends on whether the image has a file yet. The pick goes through
            // elegirUna with paraElFondo false.
            BotonSecundarioDelEditor(
                stringResource(if (elemento.archivo.isBlank()) R.string.escenas_agregar_imagen else R.string.escenas_cambiar_imagen),
                alElegirImagen,
                icono = IconoDeImagen,
            )
            // Switches between showing the whole image and filling the box.
            OpcionesDelEncuadre(elemento.encuadre) { e -> cambio { (it as Imagen).copy(encuadre = e) } }
        }
        is Carrusel -> {
            // The count shown is the current number of images.
            RotuloDelEditor(stringResource(R.string.escenas_imagenes_cuenta, elemento.imagenes.size))
            // At Carrusel.MAXIMO_DE_IMAGENES the add button disappears, so this panel offers no
            // way to go beyond the maximum.
            if (elemento.imagenes.size < Carrusel.MAXIMO_DE_IMAGENES) {
                BotonSecundarioDelEditor(stringResource(R.string.escenas_agregar_imagen), alElegirImagen, icono = IconoDeImagen)
            }
            // The intervals are shown in whole seconds, dropping any fraction; 5000 ms reads 5.
            Opciones(
                stringResource(R.string.escenas_cambia_cada),
                Carrusel.INTERVALOS_MS.map { it to stringResource(R.string.escenas_segundos, (it / 1000).toInt()) },
                elemento.intervaloMs,
            ) { ms -> cambio { (it as Carrusel).copy(intervaloMs = ms) } }
            // Two slide directions, each with its own label.
            Opciones(
                stringResource(R.string.escenas_sentido),
                listOf(
                    SentidoDelSlide.IZQUIERDA_A_DERECHA to stringResource(R.string.escenas_sentido_derecha),
                    SentidoDelSlide.DERECHA_A_IZQUIERDA to stringResource(R.string.escenas_sentido_izquierda),
                ),
                elemento.sentido,
            ) { s -> cambio { (it as Carrusel).copy(sentido = s) } }
            // Same framing choice as Imagen, copied onto the Carrusel.
            OpcionesDelEncuadre(elemento.encuadre) { e -> cambio { (it as Carrusel).copy(encuadre = e) } }
        }
        is Equipos -> {
            // A change of layout goes through the height adjustment.
            Opciones(
                stringResource(R.string.escenas_disposicion),
                listOf(
                    DisposicionDeLosEquipos.FILA to stringResource(R.string.escenas_en_fila),
                    DisposicionDeLosEquipos.LISTA to stringResource(R.string.escenas_en_lista),
                ),
                elemento.disposicion,
            ) { d -> cambio(ajustaElAlto = true) { (it as Equipos).copy(disposicion = d) } }
            // Short or full team names, shared with the scoreboard through OpcionesDeLosNombres.
            OpcionesDeLosNombres(elemento.nombres) { n -> cambio { (it as Equipos).copy(nombres = n) } }
            // The toggle flips the value shown in this composition, not the one in the lambda's
            // argument.
            ChipDeOpcion(stringResource(R.string.escenas_resultado), elemento.resultado, { cambio { (it as Equipos).copy(resultado = !elemento.resultado) } })
        }
        is Marcador -> {
            // A change of style goes through the height adjustment.
            Opciones(
                stringResource(R.string.escenas_estilo),
                listOf(
                    EstiloMarcador.BARRA to stringResource(R.string.escenas_estilo_barra),
                    EstiloMarcador.COMPACTO to stringResource(R.string.escenas_estilo_compacto),
                    EstiloMarcador.ESQUINA to stringResource(R.string.escenas_estilo_esquina),
                ),
                elemento.estilo,
            ) { e -> cambio(ajustaElAlto = true) { (it as Marcador).copy(estilo = e) } }
            // The same name choice as the teams element.
            OpcionesDeLosNombres(elemento.nombres) { n -> cambio { (it as Marcador).copy(nombres = n) } }
            // Each chip below toggles one boolean, starting from the value shown.
            ChipDeOpcion(stringResource(R.string.escenas_escudos), elemento.escudos, { cambio { (it as Marcador).copy(escudos = !elemento.escudos) } })
            // The options are grouped under the sport they belong to: clock and period for
            // football, then bases, outs and count for baseball.
            RotuloDelEditor(stringResource(R.string.escenas_en_futbol))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips)) {
                ChipDeOpcion(stringResource(R.string.escenas_reloj), elemento.reloj, { cambio { (it as Marcador).copy(reloj = !elemento.reloj) } })
                ChipDeOpcion(stringResource(R.string.escenas_periodo), elemento.periodo, { cambio { (it as Marcador).copy(periodo = !elemento.periodo) } })
            }
            RotuloDelEditor(stringResource(R.string.escenas_en_beisbol))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips)) {
                ChipDeOpcion(stringResource(R.string.escenas_bases_y_outs), elemento.bases, { cambio { (it as Marcador).copy(bases = !elemento.bases) } })
                ChipDeOpcion(stringResource(R.string.escenas_bolas_y_strikes), elemento.cuenta, { cambio { (it as Marcador).copy(cuenta = !elemento.cuenta) } })
            }
        }
    }
    // Only offered when the model allows removal. After removing, alVolver clears the selection so
    // the layer list shows.
    if (estado.puedeQuitar(id)) {
        BotonDeTextoDelEditor(stringResource(R.string.escenas_quitar_elemento), { alCambiar(estado.quitar(id)); alVolver() }, rojo = true)
    }
}

/** Un grupo de chips con su rótulo; el de [elegida] queda marcado. */
@Composable
private fun <T> Opciones(rotulo: String, opciones: List<Pair<T, String>>, elegida: T, alElegir: (T) -> Unit) {
    // The label sits above a wrapping row of chips.
    RotuloDelEditor(rotulo)
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
        verticalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
    ) {
        // The chip whose value equals elegida, compared with ==, is marked; tapping any chip, the
        // marked one included, calls alElegir.
        opciones.forEach { (valor, texto) -> ChipDeOpcion(texto, valor == elegida, { alElegir(valor) }) }
    }
}

/**
 * Image framing as a chip group: whole image or fill.
 */
@Composable
private fun OpcionesDelEncuadre(encuadre: Encuadre, alElegir: (Encuadre) -> Unit) = Opciones(
    stringResource(R.string.escenas_encuadre),
    listOf(
        Encuadre.CONTENER to stringResource(R.string.escenas_encuadre_entera),
        Encuadre.CUBRIR to stringResource(R.string.escenas_encuadre_llenar),
    ),
    encuadre,
    alElegir,
)

/**
 * Team name length as a chip group: short or full.
 */
@Composable
private fun OpcionesDeLosNombres(nombres: NombresDelMarcador, alElegir: (NombresDelMarcador) -> Unit) = Opciones(
    stringResource(R.string.escenas_nombres),
    listOf(
        NombresDelMarcador.CORTO to stringResource(R.string.escenas_nombre_corto),
        NombresDelMarcador.COMPLETO to stringResource(R.string.escenas_nombre_completo),
    ),
    nombres,
    alElegir,
)

/** Una fila tocable con icono y texto, y al final lo que traiga [fin]. */
@Composable
private fun FilaDelEditor(
    icono: ImageVector,
    texto: String,
    alTocar: () -> Unit,
    atenuada: Boolean = false,
    fin: @Composable () -> Unit = {},
) {
    // The outer row reserves the side gap and holds the tappable part plus fin.
    Row(
        Modifier.fillMaxWidth().height(MedidasDeEscenas.altoDeLaFila).padding(horizontal = MedidasDeEscenas.aireEntreChips),
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireEntreChips),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the icon and text take the tap and merge into one button. fin sits outside, so its
        // buttons get their own taps and descriptions.
        Row(
            Modifier
                .weight(1f)
                .clip(MaterialTheme.shapes.small)
                .tocable(onClick = alTocar)
                .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = texto },
            horizontalArrangement = Arrangement.spacedBy(MedidasDeEscenas.margen),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description because the merged row is already described by its text.
            Icon(icono, null, Modifier.size(MedidasDeEscenas.altoDelIconoDeLaCapa).padding(MedidasDeEscenas.aireEntreChips), tint = MaterialTheme.colores.tinta)
            Text(
                texto,
                color = if (atenuada) MaterialTheme.colores.atenuado else MaterialTheme.colores.tinta,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            )
        }
        // Empty by default, as in the add and design sheets.
        fin()
    }
}

/** Un diálogo con título, contenido opcional y dos acciones: seguir editando y [confirmar]. */
@Composable
private fun DialogoDeEscena(
    titulo: String,
    confirmar: String,
    alConfirmar: () -> Unit,
    alCerrar: () -> Unit,
    contenido: @Composable ColumnScope.() -> Unit = {},
) {
    // Dismissing by tapping outside or by back calls alCerrar, the same as "keep editing".
    Dialog(onDismissRequest = alCerrar) {
        Column(
            Modifier
                .widthIn(max = MedidasDeEscenas.anchoMaximoDelDialogo)
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colores.elevada)
                .padding(MedidasDeEscenas.rellenoDelDialogo),
            verticalArrangement = Arrangement.spacedBy(MedidasDeEscenas.aireDelPanel),
        ) {
            Text(titulo, color = MaterialTheme.colores.tinta, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
            // Optional content, such as the rename field, sits between the title and the buttons.
            contenido()
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // The confirm button is always red, for discarding and deleting as well as for the
                // rename's "done".
                BotonDeTextoDelEditor(stringResource(R.string.escenas_seguir_editando), alCerrar)
                BotonDeTextoDelEditor(confirmar, alConfirmar, rojo = true)
            }
        }
    }
}

/**
 * This when has no else, so it lists every subtype of ElementoDeLaCapa; a new kind needs its case
 * here.
 */
private fun tipoDe(elemento: ElementoDeLaCapa): TipoDeElemento = when (elemento) {
    is Texto -> TipoDeElemento.TEXTO
    is Imagen -> TipoDeElemento.IMAGEN
    is Carrusel -> TipoDeElemento.CARRUSEL
    is Equipos -> TipoDeElemento.EQUIPOS
    is Marcador -> TipoDeElemento.MARCADOR
}

/** El nombre de la capa en la lista: el texto de un rótulo, o si no el de su tipo. */
@Composable
private fun nombreDe(elemento: ElementoDeLaCapa): String =
    (elemento as? Texto)?.texto?.takeIf { it.isNotBlank() } ?: stringResource(tipoDe(elemento).nombre())

/**
 * A type gets the same icon in the add sheet and in the layer list.
 */
private fun TipoDeElemento.icono(): ImageVector = when (this) {
    TipoDeElemento.TEXTO -> IconoDeTextoDelEditor
    TipoDeElemento.IMAGEN -> IconoDeImagen
    TipoDeElemento.CARRUSEL -> IconoDeCarruselDelEditor
    TipoDeElemento.EQUIPOS -> IconoDeEquipos
    TipoDeElemento.MARCADOR -> IconoDeMarcadorDelEditor
}

/** El nombre de un elemento de ese tipo. */
private fun TipoDeElemento.nombre(): Int = when (this) {
    // These strings name an element in panel titles, in the layer names of non-text elements and
    // in the "show" label.
    TipoDeElemento.TEXTO -> R.string.escenas_elemento_texto
    TipoDeElemento.IMAGEN -> R.string.escenas_elemento_imagen
    TipoDeElemento.CARRUSEL -> R.string.escenas_elemento_carrusel
    TipoDeElemento.EQUIPOS -> R.string.escenas_elemento_equipos
    TipoDeElemento.MARCADOR -> R.string.escenas_elemento_marcador
}

/** El rótulo del tipo en la hoja de agregar. */
private fun TipoDeElemento.rotulo(): Int = when (this) {
    // These are separate from nombre and label only the rows of the add sheet.
    TipoDeElemento.TEXTO -> R.string.escenas_tipo_texto
    TipoDeElemento.IMAGEN -> R.string.escenas_tipo_imagen
    TipoDeElemento.CARRUSEL -> R.string.escenas_tipo_carrusel
    TipoDeElemento.EQUIPOS -> R.string.escenas_tipo_equipos
    TipoDeElemento.MARCADOR -> R.string.escenas_tipo_marcador
}
