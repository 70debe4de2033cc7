package com.briretix.tallycast.core

/**
 * La capa de los equipos del marcador: qué nombres mostrar, cómo acomodarlos
 * y dónde van en el cuadro.
 */
data class Equipos(
    override val id: String,
    val disposicion: DisposicionDeLosEquipos = DisposicionDeLosEquipos.FILA,
    val nombres: NombresDelMarcador = NombresDelMarcador.CORTO,
    val resultado: Boolean = false,
    override val lugar: LugarEnElCuadro = LugarEnElCuadro.CENTRADO,
    override val opacidad: Float = 1f,
    override val visible: Boolean = true,
    override val rol: Rol? = Rol.EQUIPOS,
) : ElementoDeLaCapa {
    fun acotado(): Equipos = copy(
        lugar = lugar.acotado(),
        opacidad = opacidad.coerceIn(0f, 1f),
    )

    /** Sale al aire solo si está visible y no es del todo transparente. */
    fun puedeSalirAlAire(): Boolean = visible && opacidad > 0f
}
