/*
 * Holds the settings of a scoreboard overlay element: which parts it shows, its style, placement
 * and opacity, with clamping and an on-air check built on those fields.
 */
package com.briretix.tallycast.core

data class Marcador(
    override val id: String = ID,
    val estilo: EstiloMarcador = EstiloMarcador.BARRA,
    val escudos: Boolean = true,
    val nombres: NombresDelMarcador = NombresDelMarcador.CORTO,
    val periodo: Boolean = true,
    val reloj: Boolean = true,
    val bases: Boolean = true,
    val cuenta: Boolean = true,
    override val lugar: LugarEnElCuadro = LugarEnElCuadro.CENTRADO,
    override val opacidad: Float = 1f,
    override val visible: Boolean = true,
    override val rol: Rol? = Rol.MARCADOR,
) : ElementoDeLaCapa {

    /**
     * Returns a copy with opacity forced into 0..1 (for example, 1.4 becomes 1 and -0.2 becomes 0)
     * and the placement clamped by its own acotado; all other fields are kept.
     */
    fun acotado(): Marcador =
        copy(lugar = lugar.acotado(), opacidad = opacidad.coerceIn(0f, 1f))

    /** Solo sale al aire si es visible y no es del todo transparente. */
    fun puedeSalirAlAire(): Boolean = visible && opacidad > 0f

    companion object {
        /**
         * The default for id, so every Marcador built without an explicit id shares this value.
         */
        const val ID = "marcador"
    }
}
