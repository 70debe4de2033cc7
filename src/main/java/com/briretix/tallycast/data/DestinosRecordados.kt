package com.briretix.tallycast.data

import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube

/**
 * Lo que el asistente recuerda de la última transmisión: los ids de los destinos de la
 * biblioteca usados, qué salidas quedaron apagadas y las opciones de cada plataforma. Sin nada
 * recordado, todo prendido y las opciones por defecto.
 */
data class DestinosRecordados(
    val ids: List<String> = emptyList(),
    val grabarEnElTelefono: Boolean = true,
    val servidorApagado: Boolean = false,
    val plataformasApagadas: Set<Plataforma> = emptySet(),
    val visibilidadDeYoutube: VisibilidadDeYoutube = VisibilidadDeYoutube.PRIVADA,
    val destinoDeFacebook: DestinoDeFacebook = DestinoDeFacebook.Perfil,
    val visibilidadDeFacebook: VisibilidadDeFacebook = VisibilidadDeFacebook.PUBLICA,
)
