package com.briretix.tallycast.core

/** Una imagen fija en la capa, por el nombre de su [archivo], encuadrada en su caja. */
data class Imagen(
    override val id: String,
    val archivo: String = "",
    val encuadre: Encuadre = Encuadre.CONTENER,
    override val lugar: LugarEnElCuadro = LugarEnElCuadro.CENTRADO,
    override val opacidad: Float = 1f,
    override val visible: Boolean = true,
    override val rol: Rol? = null,
) : ElementoDeLaCapa {

    /** El lugar acotado al cuadro y la opacidad a 0..1. */
    fun acotado(): Imagen = copy(
        lugar = lugar.acotado(),
        opacidad = opacidad.coerceIn(0f, 1f),
    )
}
