package com.briretix.tallycast.core

/**
 * Un diseño base: para escenas con o sin cámara, el lugar de cada rol y, si lo elige, el estilo
 * del marcador.
 */
data class DisenoDeFabrica(
    val id: String,
    val nombre: String,
    val conCamara: Boolean,
    val lugares: Map<Rol, ParDeLugares>,
    val estiloDelMarcador: EstiloMarcador? = null,
)
