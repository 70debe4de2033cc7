package com.briretix.tallycast.core

/**
 * Lo que toda capa tiene por el hecho de ser una capa: su id, su rol, su
 * posición en el cuadro, si se ve y su opacidad.
 **/
sealed interface ElementoDeLaCapa {
    /**
     * Exhaustive `when`s over the subtypes, such as proporcionDe and tieneProporcionFija, have to
     * list every one.
     */
    val id: String
    val rol: Rol?
    val lugar: LugarEnElCuadro
    val visible: Boolean

    val opacidad: Float
}
