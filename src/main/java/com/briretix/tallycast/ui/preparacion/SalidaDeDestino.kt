package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.EstadoDeCuenta

/**
 * Una salida con su cuenta y su configuración; el nombre y la foto de la
 * cuenta se derivan de ellas.
 */
data class SalidaDeDestino(
    /** null = salida sin plataforma: no necesita cuenta para activarse. */
    val plataforma: Plataforma?,
    val nombre: String,
    val icono: IconoDeDestino,
    /** Solo aplica a plataformas: una salida no se activa sin su cuenta. */
    val cuenta: EstadoDeCuenta = EstadoDeCuenta.SinConectar,
    val activa: Boolean = false,
    val configuracion: ConfiguracionDeLaSalida = ConfiguracionDeLaSalida.Ninguna,
    val nota: String? = null,
) {
    val conectada: Boolean get() = cuenta is EstadoDeCuenta.Conectada

    /**
     * An output without a platform can always be activated; an output with a platform only when
     * its account is `Conectada`.
     */
    val sePuedeActivar: Boolean get() = plataforma == null || conectada

    val nombreDeLaCuenta: String? get() = (cuenta as? EstadoDeCuenta.Conectada)?.cuenta?.nombre

    /** La que se va a ver: la del destino elegido, no la del perfil donde entró. */
    val fotoDeLaCuenta: String?
        get() {
            // Without a connected account there is no photo, even if a page is selected.
            val cuenta = (cuenta as? EstadoDeCuenta.Conectada)?.cuenta ?: return null
            val facebook = configuracion as? ConfiguracionDeLaSalida.Facebook
            // A selected page whose id is not among the account's pages gives null, not the
            // profile photo.
            return when (val destino = facebook?.destino) {
                null -> cuenta.foto
                DestinoDeFacebook.Perfil -> cuenta.foto
                is DestinoDeFacebook.Pagina -> cuenta.paginas.firstOrNull { it.id == destino.id }?.foto
            }
        }
}
