package com.briretix.tallycast.ui.preparacion

import com.briretix.tallycast.core.Plataforma
import com.briretix.tallycast.core.StreamEndpoint
import com.briretix.tallycast.core.StreamProtocol
import com.briretix.tallycast.core.TargetEdit
import com.briretix.tallycast.core.auth.DestinoDeFacebook
import com.briretix.tallycast.core.auth.EstadoDeCuenta
import com.briretix.tallycast.core.auth.ParPaginaFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeFacebook
import com.briretix.tallycast.core.auth.VisibilidadDeYoutube

/**
 * Lo que necesita el asistente para pintarse.
 *
 * @property titulo título de la barra.
 * @property paso en qué paso está el asistente.
 * @property indice posición del paso en el recorrido.
 * @property total cuántos pasos hay.
 * @property partido el modelo del partido.
 * @property destinos el modelo de los destinos.
 * @property puedeContinuar si se puede avanzar.
 * @property preparando si se está preparando.
 * @property hojaDeEquipos la hoja de equipos, o `null` si no hay.
 * @property hojaDeLaTransmision la hoja de la transmisión, o `null` si no hay.
 */
data class ModeloAsistente(
    val titulo: String,
    val paso: PasoDelAsistente,
    val indice: Int,
    val total: Int,
    val partido: ModeloDePartido,
    val destinos: ModeloDeDestinos,
    val puedeContinuar: Boolean,
    val preparando: Boolean = false,
    val hojaDeEquipos: HojaDeEquipos? = null,
    val hojaDeLaTransmision: HojaDeLaTransmision? = null,
)

/** Crea una salida de YouTube con esas elecciones. */
fun salidaDeYoutube(
    nombre: String,
    cuenta: EstadoDeCuenta = EstadoDeCuenta.SinConectar,
    activa: Boolean = false,
    visibilidad: VisibilidadDeYoutube = VisibilidadDeYoutube.PRIVADA,
    nota: String? = null,
): SalidaDeDestino =
    SalidaDeDestino(
        plataforma = Plataforma.YOUTUBE,
        nombre = nombre,
        icono = IconoDeDestino.YOUTUBE,
        cuenta = cuenta,
        activa = activa,
        configuracion = ConfiguracionDeLaSalida.Youtube(visibilidad),
        nota = nota,
    )

/** Crea una salida de Facebook con esas elecciones. */
fun salidaDeFacebook(
    nombre: String,
    cuenta: EstadoDeCuenta = EstadoDeCuenta.SinConectar,
    activa: Boolean = false,
    destino: DestinoDeFacebook = DestinoDeFacebook.Perfil,
    paginas: List<ParPaginaFacebook> = emptyList(),
    visibilidad: VisibilidadDeFacebook = VisibilidadDeFacebook.PUBLICA,
    nota: String? = null,
): SalidaDeDestino =
    SalidaDeDestino(
        plataforma = Plataforma.FACEBOOK,
        nombre = nombre,
        icono = IconoDeDestino.FACEBOOK,
        cuenta = cuenta,
        activa = activa,
        configuracion = ConfiguracionDeLaSalida.Facebook(destino, paginas, visibilidad),
        nota = nota,
    )

/** Crea una salida de grabación, sin plataforma. */
fun salidaDeGrabacion(nombre: String, activa: Boolean): SalidaDeDestino =
    SalidaDeDestino(
        plataforma = null,
        nombre = nombre,
        icono = IconoDeDestino.GRABAR,
        activa = activa,
    )

/** Usa el texto escrito y, si está vacío, la propuesta del partido. */
fun textoDeLaPublicacion(escrito: String, sugerido: String): String =
    escrito.trim().ifBlank { sugerido.trim() }

/** Construye el título sugerido a partir de los nombres de los equipos. */
fun tituloSugeridoDeLaPublicacion(local: String?, visitante: String?): String =
    "${nombreDeLaPublicacion(local, fallback = "Local")} vs ${nombreDeLaPublicacion(visitante, fallback = "Visitante")}"

/** Construye la descripción sugerida a partir de los nombres de los equipos. */
fun descripcionSugeridaDeLaPublicacion(local: String?, visitante: String?): String =
    "${nombreDeLaPublicacion(local, fallback = "Local")} vs ${nombreDeLaPublicacion(visitante, fallback = "Visitante")}. Transmisión en vivo."

/**
 * Null, empty or whitespace-only names use the fallback; for example null and "  " give "Local vs
 * Visitante".
 */
private fun nombreDeLaPublicacion(nombre: String?, fallback: String): String =
    nombre?.trim().orEmpty().ifBlank { fallback }

/** Convierte el destino de Facebook en una clave. */
val DestinoDeFacebook.clave: String
    get() = when (this) {
        // The profile has a fixed key, while each page is keyed by its own id.
        DestinoDeFacebook.Perfil -> "perfil"
        is DestinoDeFacebook.Pagina -> id
    }

/**
 * Lee una dirección escrita por la persona; `null` si está vacía o no se
 * puede convertir en un destino con servidor.
 */
fun endpointDeLaDireccion(texto: String): StreamEndpoint? {
    val limpio = texto.trim()
    // Blank input gives null here, but direccionInvalida does not flag it, so an empty field never
    // shows as invalid.
    if (limpio.isEmpty()) return null
    // Text without a recognizable protocol is rejected before any parsing.
    val protocolo = StreamEndpoint.protocolOf(limpio) ?: return null
    // The text is applied to an empty endpoint of the detected protocol; any result other than
    // Accepted makes the address unusable.
    val aceptada = StreamEndpoint(protocolo, "").applyTyped(limpio) as? TargetEdit.Accepted
        ?: return null
    // Only an accepted endpoint whose url parseAuthority can read is returned, so a bare protocol
    // prefix without a server still yields null.
    return aceptada.endpoint.takeIf { StreamEndpoint.parseAuthority(it.url) != null }
}

/** Marca la dirección como inválida cuando está escrita y no se puede leer. */
fun direccionInvalida(texto: String): Boolean = texto.isNotBlank() && endpointDeLaDireccion(texto) == null
