package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.core.CalidadDeVideo
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.Plataforma

/**
 * Todo lo que muestra el paso Salida, en un solo valor. Los nombres con
 * "sugerido" son los que ofrece el partido; se usan mientras la persona no
 * escriba otro texto.
 */
data class ModeloDeDestinos(
    val salidas: List<SalidaDeDestino> = emptyList(),
    val servidorActivo: Boolean = false,
    val direccion: String,
    /** Si la persona escribió una dirección que no se puede usar. */
    val direccionInvalida: Boolean,
    val formato: Orientacion = Orientacion.POR_DEFECTO,
    val calidadElegida: CalidadDeVideo = CalidadDeVideo.POR_DEFECTO,
    val titulo: String = "",
    val tituloSugerido: String = "",
    val descripcion: String = "",
    val descripcionSugerida: String = "",
) {
    /** Hay una salida encendida utilizable o un servidor activo con dirección válida. */
    val haySalidaEncendida: Boolean
        get() = salidas.any { it.activa && (it.plataforma == null || it.conectada) } ||
            (servidorActivo && endpointDeLaDireccion(direccion) != null)

    /**
     * Una salida de plataforma concreta (YouTube, Facebook) — `null` cuando la
     * plataforma no figura en la lista.
     * Nunca devuelve la salida de grabación.
     */
    fun salida(plataforma: Plataforma): SalidaDeDestino? = salidas.firstOrNull { it.plataforma == plataforma }

    /** La salida de grabación — `null` cuando no hay ninguna en la lista. */
    val grabacion: SalidaDeDestino? get() = salidas.firstOrNull { it.plataforma == null }

    /** Hay al menos una salida con su cuenta conectada. */
    val hayCuentaConectada: Boolean get() = salidas.any { it.conectada }

    /** Plataformas de las salidas encendidas con cuenta conectada. */
    val plataformasActivas: List<Plataforma>
        get() = salidas.filter { it.activa && it.conectada }.mapNotNull { it.plataforma }

    /** Título elegido o propuesta del partido, en ese orden. */
    val tituloDeLaPublicacion: String get() = textoDeLaPublicacion(titulo, tituloSugerido)

    /** Descripción elegida o propuesta del partido, en ese orden. */
    val descripcionDeLaPublicacion: String get() = textoDeLaPublicacion(descripcion, descripcionSugerida)
}
