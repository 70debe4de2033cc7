/*
 * Shows a sheet of choices for one of four broadcast settings: video quality, Facebook visibility,
 * YouTube visibility or Facebook destination. The entry composable switches on the sheet kind and
 * builds a list of OpcionDeLaHoja, either from the fixed lists below or from the pages in the
 * Facebook configuration. It hands that list to HojaDeOpciones together with the current choice
 * and the matching callbacks from AccionesDelAsistente. The current choice comes from
 * ModeloDeDestinos through salida(plataforma).configuracion, narrowed to the platform's own
 * configuration type. The helper functions map each enum value to a string resource, and the
 * composable ones resolve it during composition.
 */
package com.briretix.tallycast.ui.preparacion

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.briretix.tallycast.R
import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube

/**
 * The order of this list and the two below is the order in which the options appear in their
 * sheet.
 */
private val VISIBILIDADES_DE_YOUTUBE = listOf(
    VisibilidadDeYoutube.PUBLICA,
    VisibilidadDeYoutube.NO_LISTADA,
    VisibilidadDeYoutube.PRIVADA,
)

private val VISIBILIDADES_DE_FACEBOOK = listOf(
    VisibilidadDeFacebook.PUBLICA,
    VisibilidadDeFacebook.AMIGOS,
    VisibilidadDeFacebook.SOLO_YO,
)

/**
 * Quality goes from highest to lowest, so ALTA is shown first.
 */
private val ESCALONES_DE_CALIDAD = listOf(
    CalidadDeVideo.ALTA,
    CalidadDeVideo.MEDIA,
    CalidadDeVideo.BAJA,
)

/** Renderiza la hoja que el asistente tiene abierta. */
@Composable
fun HojaDeLaTransmisionDelAsistente(
    hoja: HojaDeLaTransmision,
    destinos: ModeloDeDestinos,
    acciones: AccionesDelAsistente,
) {
    when (hoja) {
        // detalleDeLaCalidad gives null for MEDIA, so the `?.let` skips stringResource and that
        // option is built with no detail text.
        HojaDeLaTransmision.CALIDAD -> HojaDeOpciones(
            titulo = stringResource(R.string.destinos_section_quality),
            opciones = ESCALONES_DE_CALIDAD.map { calidad ->
                OpcionDeLaHoja(
                    valor = calidad,
                    etiqueta = etiquetaDeLaCalidad(calidad),
                    detalle = detalleDeLaCalidad(calidad)?.let { stringResource(it) },
                )
            },
            elegida = destinos.calidadElegida,
            alElegir = acciones.alElegirCalidad,
            alCerrar = acciones.alCerrarHoja,
        )

        HojaDeLaTransmision.VISIBILIDAD_DE_FACEBOOK -> {
            // The safe call and the safe cast make configuracion null when there is no Facebook
            // output or its configuration is of another kind; elegida is then passed as null.
            val configuracion = destinos.salida(Plataforma.FACEBOOK)
                ?.configuracion as? ConfiguracionDeLaSalida.Facebook
            HojaDeOpciones(
                titulo = stringResource(R.string.asistente_quien_lo_ve_facebook),
                opciones = VISIBILIDADES_DE_FACEBOOK.map { visibilidad ->
                    OpcionDeLaHoja(
                        valor = visibilidad,
                        etiqueta = nombreDeLaVisibilidadDeFacebook(visibilidad),
                    )
                },
                elegida = configuracion?.visibilidad,
                alElegir = acciones.alElegirVisibilidadDeFacebook,
                alCerrar = acciones.alCerrarHoja,
            )
        }

        HojaDeLaTransmision.VISIBILIDAD_DE_YOUTUBE -> {
            // The same narrowing applies to YouTube: a missing output or a non-YouTube
            // configuration leaves elegida null.
            val configuracion = destinos.salida(Plataforma.YOUTUBE)
                ?.configuracion as? ConfiguracionDeLaSalida.Youtube
            HojaDeOpciones(
                titulo = stringResource(R.string.asistente_quien_lo_ve_youtube),
                opciones = VISIBILIDADES_DE_YOUTUBE.map { visibilidad ->
                    OpcionDeLaHoja(
                        valor = visibilidad,
                        etiqueta = nombreDeLaVisibilidad(visibilidad),
                        detalle = stringResource(detalleDeLaVisibilidad(visibilidad)),
                    )
                },
                elegida = configuracion?.visibilidad,
                alElegir = acciones.alElegirVisibilidad,
                alCerrar = acciones.alCerrarHoja,
            )
        }

        HojaDeLaTransmision.DESTINO_DE_FACEBOOK -> {
            val configuracion = destinos.salida(Plataforma.FACEBOOK)
                ?.configuracion as? ConfiguracionDeLaSalida.Facebook
            // El perfil va siempre primero y después las páginas; la opción elegida se
            // reconoce por su clave, y si ninguna coincide queda el perfil.
            val opciones = buildList<OpcionDeLaHoja<DestinoDeFacebook>> {
                add(
                    OpcionDeLaHoja(
                        valor = DestinoDeFacebook.Perfil,
                        etiqueta = stringResource(R.string.facebook_destination_profile),
                        detalle = stringResource(R.string.asistente_perfil_personal),
                    )
                )
                // With no configuration, orEmpty yields no pages and the sheet holds only the
                // profile. A page with a blank name is labelled by its id, for example id "123"
                // with name "" shows "123".
                for (pagina in configuracion?.paginas.orEmpty()) {
                    add(
                        OpcionDeLaHoja(
                            valor = DestinoDeFacebook.Pagina(pagina.id, pagina.nombre),
                            etiqueta = pagina.nombre.ifBlank { pagina.id },
                            detalle = stringResource(R.string.asistente_pagina),
                        )
                    )
                }
            }
            // elegida is taken from the built list rather than from the stored destination. The
            // value handed to HojaDeOpciones is therefore one of the options' own instances, found
            // through the clave match.
            HojaDeOpciones(
                titulo = stringResource(R.string.asistente_publicar_en_facebook),
                opciones = opciones,
                elegida = opciones
                    .firstOrNull { it.valor.clave == configuracion?.destino?.clave }
                    ?.valor
                    ?: DestinoDeFacebook.Perfil,
                alElegir = acciones.alElegirDestinoDeFacebook,
                alCerrar = acciones.alCerrarHoja,
            )
        }
    }
}

@Composable
fun nombreDeLaVisibilidad(visibilidad: VisibilidadDeYoutube): String = stringResource(
    when (visibilidad) {
        VisibilidadDeYoutube.PUBLICA -> R.string.youtube_visibility_public
        VisibilidadDeYoutube.NO_LISTADA -> R.string.youtube_visibility_unlisted
        VisibilidadDeYoutube.PRIVADA -> R.string.youtube_visibility_private
    }
)

/**
 * This returns a resource id rather than a String, so it needs no composition; the YouTube branch
 * resolves it with stringResource when it builds each option.
 */
private fun detalleDeLaVisibilidad(visibilidad: VisibilidadDeYoutube): Int = when (visibilidad) {
    VisibilidadDeYoutube.PUBLICA -> R.string.youtube_visibility_public_detail
    VisibilidadDeYoutube.NO_LISTADA -> R.string.youtube_visibility_unlisted_detail
    VisibilidadDeYoutube.PRIVADA -> R.string.youtube_visibility_private_detail
}

@Composable
fun nombreDeLaVisibilidadDeFacebook(visibilidad: VisibilidadDeFacebook): String =
    stringResource(
        when (visibilidad) {
            VisibilidadDeFacebook.PUBLICA -> R.string.facebook_visibility_public
            VisibilidadDeFacebook.AMIGOS -> R.string.facebook_visibility_friends
            VisibilidadDeFacebook.SOLO_YO -> R.string.facebook_visibility_self
        }
    )

/**
 * Not composable, so callers outside composition can get the id; etiquetaDeLaCalidad is the
 * composable that resolves it to text.
 */
fun recursoDeLaCalidad(calidad: CalidadDeVideo): Int = when (calidad) {
    CalidadDeVideo.BAJA -> R.string.video_quality_option_low
    CalidadDeVideo.MEDIA -> R.string.video_quality_option_medium
    CalidadDeVideo.ALTA -> R.string.video_quality_option_high
}

@Composable
fun etiquetaDeLaCalidad(calidad: CalidadDeVideo): String =
    stringResource(recursoDeLaCalidad(calidad))

/** Pista opcional bajo la etiqueta de la calidad; la media no lleva ninguna. */
private fun detalleDeLaCalidad(calidad: CalidadDeVideo): Int? = when (calidad) {
    CalidadDeVideo.BAJA -> R.string.video_quality_hint_low
    CalidadDeVideo.ALTA -> R.string.video_quality_hint_high
    CalidadDeVideo.MEDIA -> null
}
