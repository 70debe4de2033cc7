package com.briretix.tallycast.core

/** La esquina tocada como [Agarre]; null da [Agarre.CENTRO]. */
fun EsquinaDelRecuadro?.aAgarre(): Agarre = when (this) {
    // Each corner maps to the handle of the same name.
    EsquinaDelRecuadro.SUPERIOR_IZQUIERDA -> Agarre.ESQUINA_SUPERIOR_IZQUIERDA
    EsquinaDelRecuadro.SUPERIOR_DERECHA -> Agarre.ESQUINA_SUPERIOR_DERECHA
    EsquinaDelRecuadro.INFERIOR_IZQUIERDA -> Agarre.ESQUINA_INFERIOR_IZQUIERDA
    EsquinaDelRecuadro.INFERIOR_DERECHA -> Agarre.ESQUINA_INFERIOR_DERECHA
    // A null receiver means no corner was touched. It becomes CENTRO, which moves the body.
    null -> Agarre.CENTRO
}

/** Una copia del elemento con su `lugar` reemplazado por [lugar] y los demás valores iguales;
 *  el tipo que sale es el mismo que entró. */
fun ElementoDeLaCapa.enElLugar(lugar: LugarEnElCuadro): ElementoDeLaCapa = when (this) {
    is Carrusel -> copy(lugar = lugar)
    is Marcador -> copy(lugar = lugar)
    is Texto -> copy(lugar = lugar)
    is Imagen -> copy(lugar = lugar)
    is Equipos -> copy(lugar = lugar)
}
