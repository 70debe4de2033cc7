/*
 * A label burned onto the image, with size, color, placement, opacity, visibility and optional
 * role.
 */
package com.briretix.tallycast.core

/**
 * Rótulo que se quema sobre la imagen.
 */
data class Texto(
    override val id: String,
    val texto: String = "",
    val tamano: TamanoDeTexto = TamanoDeTexto.MEDIANO,
    val color: ColorDeTexto = ColorDeTexto.BLANCO,
    override val lugar: LugarEnElCuadro = LugarEnElCuadro.CENTRADO,
    override val opacidad: Float = 1f,
    override val visible: Boolean = true,
    override val rol: Rol? = null,
) : ElementoDeLaCapa {

    /**
     * Returns a copy with opacity clamped to 0..1 (1.4 becomes 1) and placement passed through its
     * own acotado.
     */
    fun acotado(): Texto = copy(
        lugar = lugar.acotado(),
        opacidad = opacidad.coerceIn(0f, 1f),
    )

    /**
     * False when hidden, when opacity is zero or negative, or when the text is blank.
     */
    fun puedeSalirAlAire(): Boolean = visible && opacidad > 0f && texto.isNotBlank()
}
