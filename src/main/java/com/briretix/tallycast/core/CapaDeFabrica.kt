package com.briretix.tallycast.core

/**
 * La capa de fábrica: un marcador por orientación.
 */
object CapaDeFabrica {

    // Arriba a la izquierda. Coordenadas en fracciones del cuadro, acotadas
    // al crearlas.
    val LUGAR_DEL_MARCADOR = LugarEnElCuadro(
        x = 0.020f,
        y = 0.040f,
        ancho = 0.460f,
        alto = 0.1226f,
    ).acotado()

    /**
     * Object properties initialize in order, so each place must be declared above the list that
     * uses it.
     */
    val ELEMENTOS: List<ElementoDeLaCapa> = listOf(Marcador(lugar = LUGAR_DEL_MARCADOR))

    // Vertical: arriba, centrado a lo ancho.
    val LUGAR_DEL_MARCADOR_VERTICAL = LugarEnElCuadro(
        x = 0.040f,
        y = 0.030f,
        ancho = 0.920f,
        alto = 0.0776f,
    ).acotado()

    val ELEMENTOS_VERTICAL: List<ElementoDeLaCapa> =
        listOf(Marcador(lugar = LUGAR_DEL_MARCADOR_VERTICAL))
}
