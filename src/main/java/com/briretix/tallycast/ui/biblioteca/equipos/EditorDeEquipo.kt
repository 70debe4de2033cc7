/*
 * Composable screen that edits a team's crest, name, short name, sport and color, seeding its
 * state from inicial and passing a new DatosDeEquipo to alGuardar. Crest picks go through
 * alElegirLogo, whose Boolean decides between showing the crest from alEscudoElegido and showing
 * an error notice. Color comes from the swatches or from a sheet drawn over the screen. Deleting
 * needs alBorrar and a confirmation dialog. The form scrolls while the save and delete footer
 * stays fixed.
 */
package com.briretix.tallycast.ui.biblioteca.equipos

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.briretix.tallycast.R
import com.briretix.tallycast.data.PaletaDeEquipos
import com.briretix.tallycast.ui.biblioteca.DatosDeEquipo
import com.briretix.tallycast.ui.biblioteca.comunes.AvisoDeFalta
import com.briretix.tallycast.ui.biblioteca.comunes.SelectorDeImagen
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.aireDeAbajoDelCuerpo
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.aireDeArribaDelCuerpo
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.aireDeSeccion
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.aireDelEscudo
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.aireDelPie
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.aireDelRotulo
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.aireEntreSecciones
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.altoDelEscudoDelEditor
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.altoDelPie
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.anchoDelEscudoDelEditor
import com.briretix.tallycast.ui.biblioteca.equipos.MedidasDeEquipos.margen
import com.briretix.tallycast.ui.theme.colores

/**
 * Editor de un equipo: escudo, nombre, nombre corto, deporte y color.
 * El nombre corto se completa solo mientras no se escriba a mano.
 */
@Composable
fun EditorDeEquipo(
    titulo: String,
    inicial: DatosDeEquipo,
    logo: Bitmap?,
    alVolver: () -> Unit,
    alGuardar: (DatosDeEquipo) -> Unit,
    alElegirLogo: (ByteArray) -> Boolean,
    alQuitarLogo: () -> Unit,
    /** Da el escudo a mostrar tras elegir un logo valido. Null deja ver el logo
     *  recibido. */
    alEscudoElegido: (() -> Bitmap?)? = null,
    /** Borra el equipo. Null oculta el boton de borrar. */
    alBorrar: (() -> Unit)? = null,
) {
    // remember has no keys, so these values are read from inicial only on first composition. A new
    // inicial passed later leaves edits and fields unchanged while the editor stays composed.
    var nombre by remember { mutableStateOf(inicial.nombre) }
    var corto by remember { mutableStateOf(inicial.nombreCorto) }
    // Mientras no se toque a mano, el corto se da solo; un corto ya escrito
    // se respeta.
    var autoCorto by remember { mutableStateOf(inicial.nombreCorto.isBlank()) }
    var deporte by remember { mutableStateOf(inicial.deporte) }
    // String resource id of the error shown under the form. Null hides the notice, and a later
    // accepted logo clears it.
    var motivo by remember { mutableStateOf<Int?>(null) }
    // Opens the color sheet overlay drawn at the end of the Box.
    var hojaAbierta by remember { mutableStateOf(false) }
    // El borrado se confirma con un dialogo.
    var confirmandoBorrado by remember { mutableStateOf(false) }
    // El escudo devuelto por alEscudoElegido tras elegir un logo.
    var escudoElegido by remember { mutableStateOf<Bitmap?>(null) }
    // El color elegido en las muestras o en la hoja; null deja el del equipo.
    var colorElegido by remember { mutableStateOf<Int?>(null) }

    // A crest chosen in this session wins over the logo parameter. If alEscudoElegido is absent or
    // returns null, logo is shown again.
    val escudo = escudoElegido ?: logo
    // The elvis binds looser than .takeIf, so the 0 and -1 filter applies only to the stored
    // color, never to colorElegido. Example: nothing picked and a stored value of -1 gives
    // ColoresDeEquipo.colorInicial(0).
    val color = colorElegido ?: inicial.colorPrincipal
        // 0 y -1 no cuentan como color guardado.
        .takeIf { it != -1 && it != 0 }
        ?: ColoresDeEquipo.colorInicial(0)

    // The Box lets the color sheet and the delete dialog draw over the whole column.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colores.fondo)) {
        Column(Modifier.fillMaxSize()) {
            BarraDeEquipos(titulo, alVolver)

            // weight(1f) gives this column the height left after the bar and the footer, so only
            // it scrolls.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = margen)
                    .padding(top = aireDeArribaDelCuerpo, bottom = aireDeAbajoDelCuerpo),
                verticalArrangement = Arrangement.spacedBy(aireEntreSecciones),
            ) {
                Column(
                    Modifier.fillMaxWidth().padding(vertical = aireDeSeccion),
                    verticalArrangement = Arrangement.spacedBy(aireDelEscudo),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Shows the resolved crest, which may be null when no logo exists and none was
                    // picked.
                    EscudoDeEquipo(
                        escudo,
                        anchoDelEscudoDelEditor,
                        altoDelEscudoDelEditor,
                    )
                    // alElegir handles bytes the selector could read, and alFallar handles a
                    // selector failure. Both failure paths show the same unreadable-logo message.
                    SelectorDeImagen(
                        rotulo = stringResource(R.string.action_choose_crest),
                        alElegir = { bytes ->
                            if (alElegirLogo(bytes)) {
                                escudoElegido = alEscudoElegido?.invoke()
                                motivo = null
                            } else {
                                motivo = R.string.equipo_logo_no_legible
                            }
                        },
                        alFallar = { motivo = R.string.equipo_logo_no_legible },
                    )
                }

                // Each keystroke refreshes the short name while autoCorto is still true. Once the
                // user edits the short field, name changes no longer touch it.
                CampoDeTexto(
                    R.string.equipo_campo_nombre, nombre,
                    { escrito ->
                        nombre = escrito
                        if (autoCorto) corto = NombreCorto.autocompletar(escrito)
                    },
                    stringResource(R.string.equipo_pista_nombre),
                )

                // Escribir el corto a mano apaga el autocompletado.
                CampoDeTexto(
                    R.string.equipos_corto, corto,
                    { escrito -> autoCorto = false; corto = NombreCorto.normalizar(escrito) },
                    centrado = true,
                    mayusculas = true,
                    largoMaximo = NombreCorto.LARGO_MAXIMO,
                )

                Column(verticalArrangement = Arrangement.spacedBy(aireDelRotulo)) {
                    Text(
                        stringResource(R.string.field_sport),
                        color = MaterialTheme.colores.tinta2,
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                    )
                    // Picking a sport card only updates local state. Nothing is saved until the
                    // save button is tapped.
                    TarjetasDeDeporte(deporte, { deporte = it })
                }
                Column(verticalArrangement = Arrangement.spacedBy(aireDelRotulo)) {
                    Text(
                        stringResource(R.string.field_color),
                        color = MaterialTheme.colores.tinta2,
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                    )
                    // The swatches receive the resolved color. Their second callback stores a
                    // pick, and the third opens the full color sheet.
                    MuestrasDeColor(color, { colorElegido = it }, { hojaAbierta = true })
                }

                // The notice sits at the end of the scrolling column, so it can be scrolled out of
                // view.
                motivo?.let { AvisoDeFalta(stringResource(it)) }
            }

            // Guardar y borrar quedan fijos abajo, fuera del desplazamiento.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colores.fondo)
                    .padding(
                        start = margen,
                        end = margen,
                        top = aireDelPie,
                        bottom = altoDelPie,
                    ),
                verticalArrangement = Arrangement.spacedBy(aireDeSeccion),
            ) {
                // A blank trimmed name makes the tap do nothing, with no message. The secondary
                // color is compared against the resolved color. Example: stored 0 resolves to
                // colorInicial(0), which differs from 0, so the secondary is recomputed from
                // colorDeTexto. A blank short name is rebuilt from the trimmed name at save.
                BotonPrincipal(
                    stringResource(R.string.action_save),
                    alTocar = {
                        val limpio = nombre.trim()
                        if (limpio.isEmpty()) return@BotonPrincipal
                        // Con el color de siempre se conserva el secundario guardado;
                        // con otro, se calcula el de texto.
                        val secundario = if (color == inicial.colorPrincipal) {
                            inicial.colorSecundario ?: PaletaDeEquipos.colorDeTexto(color)
                        } else {
                            PaletaDeEquipos.colorDeTexto(color)
                        }
                        alGuardar(
                            DatosDeEquipo(
                                nombre = limpio,
                                nombreCorto = corto.ifBlank { NombreCorto.autocompletar(limpio) },
                                deporte = deporte,
                                colorPrincipal = color,
                                colorSecundario = secundario,
                            ),
                        )
                    },
                )
                // The delete button only raises the confirmation flag. It never deletes directly.
                if (alBorrar != null) {
                    BotonDeBorrarDeEquipo({ confirmandoBorrado = true })
                }
            }
        }

        // Choosing in the sheet stores the color and closes it. Dismissing closes it without
        // changing the color.
        if (hojaAbierta) {
            HojaDeColor(
                { colorElegido = it; hojaAbierta = false },
                { hojaAbierta = false },
            )
        }

        // Rechecking alBorrar lets the Kotlin compiler treat it as non-null and call it inside
        // alConfirmar. The dialog shows the current trimmed name, even if that edit is unsaved.
        // Confirming clears the flag before calling alBorrar.
        if (confirmandoBorrado && alBorrar != null) {
            DialogoDeBorradoDeEquipo(
                nombreEquipo = nombre.trim(),
                alConfirmar = {
                    confirmandoBorrado = false
                    alBorrar()
                },
                alCancelar = { confirmandoBorrado = false },
            )
        }
    }
}
