package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube

/**
 * Reúne todas las acciones que el asistente conoce.
 *
 * Cada acción tiene un valor por defecto inocuo (no hace nada), de modo que
 * puede omitirse al construir la instancia.
 */
data class AccionesDelAsistente(
    val alVolver: () -> Unit = {},

    val alAbrirHojaDeEquipos: (LadoDelPartido) -> Unit = {},
    val alElegirEquipo: (String) -> Unit = {},
    val alQuitarEquipo: (LadoDelPartido) -> Unit = {},
    val alCrearEquipo: () -> Unit = {},
    val alInvertirElPartido: () -> Unit = {},
    val alAlternarGrabar: () -> Unit = {},
    val alAlternarServidor: () -> Unit = {},
    val alEscribirDireccion: (String) -> Unit = {},

    val alElegirFormato: (Orientacion) -> Unit = {},
    val alElegirCalidad: (CalidadDeVideo) -> Unit = {},

    val alActivar: (Plataforma) -> Unit = {},
    val alDesactivar: (Plataforma) -> Unit = {},

    val alElegirVisibilidad: (VisibilidadDeYoutube) -> Unit = {},

    val alElegirDestinoDeFacebook: (DestinoDeFacebook) -> Unit = {},
    val alElegirVisibilidadDeFacebook: (VisibilidadDeFacebook) -> Unit = {},

    val alEscribirTitulo: (String) -> Unit = {},
    val alEscribirDescripcion: (String) -> Unit = {},

    val alConectar: (Plataforma) -> Unit = {},
    val alDesconectar: (Plataforma) -> Unit = {},

    val alAbrirHojaDeLaTransmision: (HojaDeLaTransmision) -> Unit = {},
    val alCerrarHoja: () -> Unit = {},

    val alContinuar: () -> Unit = {},
)
