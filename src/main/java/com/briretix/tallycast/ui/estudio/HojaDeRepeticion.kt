/*
 * Lays out the replay sheet over the studio and runs its preview player. HojaDeRepeticion places
 * the preview box by orientation and can add a timeline strip; the two share the arrastrando flag.
 * PreviaDeLaRepeticion builds a request from the replay state, the spans, the measured box and
 * that flag, sends each new request to one remembered ReproductorDeLaPrevia, and polls it while it
 * plays. The player reports back through callbacks that move the head, flag a missing image or
 * mark a failure. SuperficieDeLaPrevia connects the TextureView's surface to that same player.
 */
package com.briretix.tallycast.ui.estudio

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.Elevacion
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.FormaRedonda
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable
import kotlinx.coroutines.delay
import com.briretix.tallycast.ui.theme.ESCALA_DEL_ESTUDIO

/** Cada cuánto mira la previa dónde va el reproductor mientras corre. */
private const val TIC_DE_LA_PREVIA_MS = 40L

/**
 * La hoja de la repetición, encima de los controles: la previa del fragmento con su play/pausa y,
 * con [conLaLinea], la línea de tiempo en una franja abajo (en vertical la línea va en la hoja de
 * controles, de [altoDeLaHoja], y la previa queda encima de ella).
 *
 * [contenidoDeLaPrevia], si viene, se muestra en la caja de la previa en lugar del reproductor.
 */
@Composable
internal fun BoxScope.HojaDeRepeticion(
    repeticion: EstadoDeLaRepeticion,
    horizontal: Boolean,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    tramos: List<TramoDeLaPrevia>,
    contenidoDeLaPrevia: (@Composable BoxScope.() -> Unit)?,
    altoDeLaHoja: Dp,
    conLaLinea: Boolean,
) {
    // This flag lives here because the timeline sets it and the preview reads it, and those two
    // are siblings.
    var arrastrando by remember { mutableStateOf(false) }
    // Lying down, the preview hangs from the top centre. Standing up, it sits at the bottom start,
    // lifted by the sheet height plus a gap, so it rests just above the controls sheet.
    val lugarDeLaPrevia = if (horizontal) {
        Modifier
            .align(Alignment.TopCenter)
            .padding(top = MedidasDeLaRepeticion.ARRIBA_DE_LA_PREVIA_ACOSTADA)
            .size(MedidasDeLaRepeticion.PREVIA_ACOSTADA)
    } else {
        Modifier
            .align(Alignment.BottomStart)
            .padding(
                start = MedidasDeLaRepeticion.MARGEN_DE_LA_PREVIA_PARADA,
                bottom = altoDeLaHoja + MedidasDeLaRepeticion.SEPARACION_CON_LA_HOJA,
            )
            .size(MedidasDeLaRepeticion.PREVIA_PARADA)
    }
    PreviaDeLaRepeticion(repeticion, alCambiar, tramos, contenidoDeLaPrevia, arrastrando, lugarDeLaPrevia)
    // The strip is drawn only when asked for. Its vertical inner padding depends on orientation,
    // while the outer padding and shadow come before the chrome background.
    if (conLaLinea) {
        val forma = MaterialTheme.shapes.medium
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    start = MedidasDeLaRepeticion.FRANJA_ACOSTADA,
                    end = MedidasDeLaRepeticion.FRANJA_ACOSTADA,
                    bottom = MedidasDeLaRepeticion.ABAJO_DE_LA_LINEA,
                )
                .fillMaxWidth()
                .shadow(Elevacion.alta, forma)
                .cromo(forma, MaterialTheme.colores.fondo)
                .padding(
                    horizontal = MedidasDeLaRepeticion.RELLENO_LATERAL,
                    vertical = if (horizontal) MedidasDeLaRepeticion.RELLENO_ACOSTADO_VERTICAL else MedidasDeLaRepeticion.RELLENO_PARADO_ARRIBA,
                ),
        ) {
            // The timeline reports drag start and end through alArrastrar, which feeds the
            // preview's request.
            LineaDeTiempoDeLaRepeticion(repeticion, horizontal, alCambiar, alArrastrar = { arrastrando = it })
        }
    }
}

/**
 * La caja de la previa: lo que pide [PosicionDeLaPrevia] para la cabeza se lo pasa al
 * [ReproductorDeLaPrevia], y lo que el reproductor va viendo mueve la cabeza de la repetición.
 */
@Composable
private fun PreviaDeLaRepeticion(
    repeticion: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    tramos: List<TramoDeLaPrevia>,
    contenidoDeLaPrevia: (@Composable BoxScope.() -> Unit)?,
    arrastrando: Boolean,
    modificador: Modifier,
) {
    // The player below is created once, so its callbacks read the state and the callback through
    // these holders to act on the latest values instead of the first ones.
    val vigente = rememberUpdatedState(repeticion)
    val cambiar = rememberUpdatedState(alCambiar)
    // This stays zero until the box is first measured by onSizeChanged; the size then goes into
    // every request.
    var caja by remember { mutableStateOf(IntSize.Zero) }
    // Sube con cada salto que el reproductor no pidió la vista: el paso al tramo siguiente.
    var salto by remember { mutableIntStateOf(0) }
    var sinImagen by remember { mutableStateOf(false) }
    var fallo by remember { mutableStateOf(false) }
    // The player is remembered without keys, so one instance serves this composable for as long as
    // it stays composed.
    val reproductor = remember {
        ReproductorDeLaPrevia(
            alVer = { pedido, enElArchivoMs ->
                val actual = vigente.value
                val tramo = pedido.tramo
                if (actual.reproduciendo && tramo != null) {
                    sinImagen = false
                    cambiar.value(actual.copy(cabezaMs = PosicionDeLaPrevia.cabezaDelInstante(enElArchivoMs, tramo)))
                }
            },
            alTerminar = { pedido, fin ->
                when (fin) {
                    // At the end of the file the state is replaced by its own alDarLaVuelta
                    // result.
                    FinDelArchivo.DAR_LA_VUELTA -> cambiar.value(vigente.value.alDarLaVuelta())
                    FinDelArchivo.TERMINAR_EL_TRAMO -> pedido.tramo?.let { tramo ->
                        // The next span starts where this one ends.
                        cambiar.value(vigente.value.copy(cabezaMs = tramo.hastaMs))
                        // Raising salto changes the arranqueMs key and the request, so the next
                        // composition sends a new request that starts from the end of the span
                        // just finished.
                        salto++
                    }
                    FinDelArchivo.AVISAR_QUE_NO_HAY_IMAGEN -> sinImagen = true
                    FinDelArchivo.NADA -> Unit
                }
            },
            alFallar = { fallo = true },
        )
    }
    // The key never changes, so SoltarDelReproductor supplies the one disposal, which runs when
    // this composable leaves the composition.
    DisposableEffect(reproductor) { SoltarDelReproductor(reproductor) }
    // Mientras corre, la previa parte de la cabeza que había al arrancar, a la vuelta o al salto.
    val arranqueMs = remember(repeticion.reproduciendo, repeticion.vuelta, repeticion.fragmento, salto) {
        repeticion.cabezaMs
    }
    val pedido = PosicionDeLaPrevia.de(
        repeticion, tramos, caja.width, caja.height,
        arranqueMs = arranqueMs, arrastrando = arrastrando, salto = salto,
    )
    // When replacement content is shown, the player is never sent a request and never polled.
    if (contenidoDeLaPrevia == null) {
        // Each distinct request clears an earlier failure and is handed to the player.
        LaunchedEffect(pedido) {
            fallo = false
            reproductor.pedir(pedido)
        }
        // Only a playing request has a position to follow.
        if (!pedido.pausar && pedido.ruta != null) {
            // The loop calls vigilar every 40 ms, about 25 times a second. It is cancelled when
            // the request changes or stops being a playing request with a path.
            LaunchedEffect(pedido) {
                while (true) {
                    delay(TIC_DE_LA_PREVIA_MS)
                    reproductor.vigilar()
                }
            }
        }
    }
    val forma = MaterialTheme.shapes.medium
    Box(
        modificador
            .shadow(Elevacion.alta, forma)
            .clip(forma)
            .background(Color.Black)
            .onSizeChanged { caja = it },
    ) {
        // Replacement content wins. Otherwise a TextureView appears only when the request has a
        // path, and its factory runs once, attaching the surface listener.
        if (contenidoDeLaPrevia != null) {
            contenidoDeLaPrevia()
        } else if (pedido.ruta != null) {
            AndroidView(
                factory = { contexto ->
                    TextureView(contexto).apply { surfaceTextureListener = SuperficieDeLaPrevia(reproductor) }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Precedence: no notice over replacement content, then the open failure, then the no-image
        // notice for a missing path or a reported lack of image.
        val aviso = when {
            contenidoDeLaPrevia != null -> null
            fallo -> stringResource(R.string.repeticion_previa_no_se_pudo_abrir)
            pedido.ruta == null || sinImagen -> stringResource(R.string.repeticion_previa_sin_imagen)
            else -> null
        }
        aviso?.let {
            Text(
                it,
                Modifier.align(Alignment.Center).padding(Espacio.sm),
                color = Color.White,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The replay label is drawn in the top corner in every case.
        Text(
            stringResource(R.string.repeticion_previa),
            Modifier.align(Alignment.TopStart).padding(Espacio.sm),
            color = Color.White,
            style = MaterialTheme.tipo.marcaDeLaRepeticion,
        )
        // The toggle is built from the state of this composition.
        BotonDeLaPrevia(
            reproduciendo = repeticion.reproduciendo,
            alTocar = { alCambiar(repeticion.alAlternarReproduccion()) },
            modificador = Modifier.align(Alignment.BottomEnd).padding(Espacio.sm),
        )
    }
}

/** El play/pausa de la previa: el ícono nombra lo que hace el toque. */
@Composable
private fun BotonDeLaPrevia(reproduciendo: Boolean, alTocar: () -> Unit, modificador: Modifier) {
    // The description names what the tap will do, pause while playing or play while paused,
    // matching the icon.
    val descripcion = stringResource(
        if (reproduciendo) R.string.cd_repeticion_previa_pausar else R.string.cd_repeticion_previa_reproducir,
    )
    Box(
        modificador
            .size(MedidasDeLaRepeticion.LADO_DEL_BOTON_DE_LA_PREVIA)
            .cromo(FormaRedonda, MaterialTheme.colores.fondo)
            .tocable(escala = ESCALA_DEL_ESTUDIO, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = descripcion
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            if (reproduciendo) IconoDePausa else IconoDeCorrer,
            contentDescription = null,
            modifier = Modifier.size(MedidasDeLaRepeticion.ICONO_DEL_BOTON_DE_LA_PREVIA),
            tint = MaterialTheme.colores.tinta,
        )
    }
}

/** Da y quita al reproductor la superficie de la vista de textura de la previa. */
private class SuperficieDeLaPrevia(private val reproductor: ReproductorDeLaPrevia) :
    TextureView.SurfaceTextureListener {
    private var superficie: Surface? = null

    override fun onSurfaceTextureAvailable(textura: SurfaceTexture, ancho: Int, alto: Int) {
        // The texture is wrapped in a Surface, kept here for release later, and handed to the
        // player.
        superficie = Surface(textura).also(reproductor::fijarSuperficie)
    }

    override fun onSurfaceTextureSizeChanged(textura: SurfaceTexture, ancho: Int, alto: Int) = Unit

    /**
     * The player is detached before the surface is released, so it is no longer given a released
     * surface. Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(textura: SurfaceTexture): Boolean {
        reproductor.fijarSuperficie(null)
        superficie?.release()
        superficie = null
        return true
    }

    override fun onSurfaceTextureUpdated(textura: SurfaceTexture) = Unit
}
