/*
 * Renders one wizard step from a ModeloDeDestinos snapshot and sends every user action to the
 * callbacks in AccionesDelAsistente, so what is shown changes only when the caller passes a new
 * model. The step is three stacked sections: the format selector, the destination cards, and the
 * publication fields with the quality card. A destination card is drawn only when the model
 * supplies that output, and its settings rows open sheets through alAbrirHojaDeLaTransmision with
 * a HojaDeLaTransmision value. The only local state is a saveable flag that records whether the
 * own-server card was revealed.
 */
package com.briretix.tallycast.ui.preparacion.pasos.transmision

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.briretix.tallycast.R
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.ui.preparacion.AccionesDelAsistente
import com.briretix.tallycast.ui.preparacion.BotonDeAgregarDestino
import com.briretix.tallycast.ui.preparacion.CampoDeLaPublicacion
import com.briretix.tallycast.ui.preparacion.ConfiguracionDeLaSalida
import com.briretix.tallycast.ui.preparacion.FilaDeLaTarjeta
import com.briretix.tallycast.ui.preparacion.HojaDeLaTransmision
import com.briretix.tallycast.ui.preparacion.ModeloDeDestinos
import com.briretix.tallycast.ui.preparacion.RotuloDeSeccion
import com.briretix.tallycast.ui.preparacion.SelectorDeFormato
import com.briretix.tallycast.ui.preparacion.TarjetaDeLaCalidad
import com.briretix.tallycast.ui.preparacion.TarjetaDeSalida
import com.briretix.tallycast.ui.preparacion.TarjetaDelServidorPropio
import com.briretix.tallycast.ui.preparacion.etiquetaDeLaCalidad
import com.briretix.tallycast.ui.preparacion.nombreDeLaVisibilidad
import com.briretix.tallycast.ui.preparacion.nombreDeLaVisibilidadDeFacebook
import com.briretix.tallycast.ui.theme.Espacio

/** Largo máximo del título. */
private const val LIMITE_DEL_TITULO = 100

/**
 * Paso del asistente con el formato, los destinos, el título, la descripción y la calidad de la
 * transmisión en una sola página.
 */
@Composable
fun PasoTransmision(
    modelo: ModeloDeDestinos,
    acciones: AccionesDelAsistente,
    modificador: Modifier = Modifier,
) {
    // The outer spacing of Espacio.xl separates the three sections, while each inner column uses
    // Espacio.sm between its own items.
    Column(
        modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.xl),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            RotuloDeSeccion(stringResource(R.string.asistente_formato))

            // The selector keeps no choice of its own: it shows modelo.formato, and a tap only
            // takes effect once alElegirFormato leads to a new model.
            SelectorDeFormato(
                formato = modelo.formato,
                alElegir = acciones.alElegirFormato,
            )
        }

        // The destinations are listed in a fixed order: YouTube, Facebook, recording, then the own
        // server or the button that adds it.
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            RotuloDeSeccion(stringResource(R.string.asistente_donde_se_ve))

            // When modelo.salida returns null for YouTube, no card is drawn at all. When it
            // returns a card whose configuracion is not the Youtube variant, the card is drawn
            // without the visibility row.
            modelo.salida(Plataforma.YOUTUBE)?.let { salida ->
                TarjetaDeSalida(
                    salida = salida,
                    subtitulo = salida.nombreDeLaCuenta,
                    alActivar = { acciones.alActivar(Plataforma.YOUTUBE) },
                    alDesactivar = { acciones.alDesactivar(Plataforma.YOUTUBE) },
                    alConectar = { acciones.alConectar(Plataforma.YOUTUBE) },
                    alDesconectar = { acciones.alDesconectar(Plataforma.YOUTUBE) },
                ) {
                    (salida.configuracion as? ConfiguracionDeLaSalida.Youtube)?.let { config ->
                        FilaDeLaTarjeta(
                            etiqueta = stringResource(R.string.asistente_quien_lo_ve),
                            valor = nombreDeLaVisibilidad(config.visibilidad),
                            alAbrir = { acciones.alAbrirHojaDeLaTransmision(HojaDeLaTransmision.VISIBILIDAD_DE_YOUTUBE) },
                        )
                    }
                }
            }

            // The Facebook card follows the same rules as the YouTube one. Its destination row is
            // always present when the configuration is the Facebook variant, and it can be
            // followed by a visibility row.
            modelo.salida(Plataforma.FACEBOOK)?.let { salida ->
                TarjetaDeSalida(
                    salida = salida,
                    subtitulo = salida.nombreDeLaCuenta,
                    alActivar = { acciones.alActivar(Plataforma.FACEBOOK) },
                    alDesactivar = { acciones.alDesactivar(Plataforma.FACEBOOK) },
                    alConectar = { acciones.alConectar(Plataforma.FACEBOOK) },
                    alDesconectar = { acciones.alDesconectar(Plataforma.FACEBOOK) },
                ) {
                    (salida.configuracion as? ConfiguracionDeLaSalida.Facebook)?.let { config ->
                        FilaDeLaTarjeta(
                            etiqueta = stringResource(R.string.asistente_publicar_en),
                            valor = nombreDelDestinoDeFacebook(config.destino),
                            alAbrir = { acciones.alAbrirHojaDeLaTransmision(HojaDeLaTransmision.DESTINO_DE_FACEBOOK) },
                        )

                        // La visibilidad solo se elige cuando se publica en el perfil.
                        if (config.destino is DestinoDeFacebook.Perfil) {
                            FilaDeLaTarjeta(
                                etiqueta = stringResource(R.string.asistente_quien_lo_ve),
                                valor = nombreDeLaVisibilidadDeFacebook(config.visibilidad),
                                alAbrir = { acciones.alAbrirHojaDeLaTransmision(HojaDeLaTransmision.VISIBILIDAD_DE_FACEBOOK) },
                            )
                        }
                    }
                }
            }

            // La grabación no tiene cuenta que conectar: activar y desactivar alternan lo mismo.
            modelo.grabacion?.let { grabacion ->
                TarjetaDeSalida(
                    salida = grabacion,
                    subtitulo = null,
                    alActivar = acciones.alAlternarGrabar,
                    alDesactivar = acciones.alAlternarGrabar,
                    alConectar = {},
                    alDesconectar = {},
                )
            }

            // Servidor propio: la tarjeta aparece cuando ya hay una dirección escrita o cuando se
            // tocó «Agregar destino»; si no, solo ese botón.
            var conServidor by rememberSaveable { mutableStateOf(modelo.direccion.isNotBlank()) }
            // The flag's initial value is computed only on first composition. If the address
            // becomes non-blank later, the second operand still shows the card while the flag is
            // false.
            if (conServidor || modelo.direccion.isNotBlank()) {
                // Once shown, the card stays even if the field is cleared, so an address can be
                // typed again from scratch.
                TarjetaDelServidorPropio(
                    nombre = stringResource(R.string.destination_server),
                    etiqueta = stringResource(R.string.destination_server),
                    prendida = modelo.servidorActivo,
                    direccion = modelo.direccion,
                    direccionInvalida = modelo.direccionInvalida,
                    alAlternar = acciones.alAlternarServidor,
                    alEscribir = acciones.alEscribirDireccion,
                )
            } else {
                // alAlternarServidor flips the switch, so it is called only when the server is
                // off. Calling it when the server is already active would turn it off instead of
                // on.
                BotonDeAgregarDestino(
                    texto = stringResource(R.string.asistente_agregar_destino),
                    alTocar = {
                        conServidor = true
                        // The card opens switched on, so its address field shows right away.
                        if (!modelo.servidorActivo) acciones.alAlternarServidor()
                    },
                )
            }
        }

        // The third section holds the title, the description and the quality. The existing note
        // under the heading explains how their limits differ.
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            RotuloDeSeccion(stringResource(R.string.destinos_publication_title))

            // Only the title passes a maximum, LIMITE_DEL_TITULO (100). The description passes no
            // limite, only a height of three lines.
            CampoDeLaPublicacion(
                etiqueta = stringResource(R.string.destinos_publication_title_label),
                valor = modelo.titulo.ifEmpty { modelo.tituloSugerido },
                alCambiar = acciones.alEscribirTitulo,
                limite = LIMITE_DEL_TITULO,
            )

            // Both fields fall back to the suggested text only when the stored value is exactly
            // empty, since ifEmpty is used and not ifBlank. Clearing a field sends an empty
            // string, and the suggestion then reappears as the field's value. A value of only
            // spaces is kept and shown as typed.
            CampoDeLaPublicacion(
                etiqueta = stringResource(R.string.destinos_publication_description_label),
                valor = modelo.descripcion.ifEmpty { modelo.descripcionSugerida },
                alCambiar = acciones.alEscribirDescripcion,
                renglones = 3,
            )

            // The card shows the label for modelo.calidadElegida, and a tap opens the CALIDAD
            // sheet instead of changing the value here.
            TarjetaDeLaCalidad(
                valor = etiquetaDeLaCalidad(modelo.calidadElegida),
                alTocar = { acciones.alAbrirHojaDeLaTransmision(HojaDeLaTransmision.CALIDAD) },
            )
        }
    }
}

/**
 * Nombre corto del destino de Facebook para la fila de la tarjeta; una página sin nombre se
 * muestra por su id.
 */
@Composable
private fun nombreDelDestinoDeFacebook(destino: DestinoDeFacebook): String =
    when (destino) {
        // Because this when is an expression with no else branch, adding another DestinoDeFacebook
        // subtype stops it from compiling until a branch is added. For a page, a blank name such
        // as "  " falls back to destino.id.
        DestinoDeFacebook.Perfil -> stringResource(R.string.facebook_destination_profile)
        is DestinoDeFacebook.Pagina -> destino.nombre.ifBlank { destino.id }
    }
