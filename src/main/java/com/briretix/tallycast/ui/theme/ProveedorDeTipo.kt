/*
 * Exposes the text styles of Tipo under the same names, each through a getter that reads the
 * matching Tipo property whenever it is accessed.
 */
package com.briretix.tallycast.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * Acceso a los estilos de texto de [Tipo].
 */
object ProveedorDeTipo {
    /**
     * The custom getter has no backing field, so nothing is cached here and each read returns
     * whatever Tipo.micro yields at that moment.
     */
    val micro: TextStyle
        get() = Tipo.micro

    val numeroTablero: TextStyle
        get() = Tipo.numeroTablero

    val numeroChapa: TextStyle
        get() = Tipo.numeroChapa

    val tiempoDelPartido: TextStyle
        get() = Tipo.tiempoDelPartido

    val aireDelChip: TextStyle
        get() = Tipo.aireDelChip

    val botonDelAire: TextStyle
        get() = Tipo.botonDelAire

    val cifraDelAire: TextStyle
        get() = Tipo.cifraDelAire

    val marca: TextStyle
        get() = Tipo.marca

    val tituloDelAviso: TextStyle
        get() = Tipo.tituloDelAviso

    val cifraDelEquipo: TextStyle
        get() = Tipo.cifraDelEquipo

    val cifraDelReloj: TextStyle
        get() = Tipo.cifraDelReloj

    val cifraDelEstado: TextStyle
        get() = Tipo.cifraDelEstado

    val tituloDelPanel: TextStyle
        get() = Tipo.tituloDelPanel

    val accionDelEstudio: TextStyle
        get() = Tipo.accionDelEstudio

    val rotuloDeLaEscena: TextStyle
        get() = Tipo.rotuloDeLaEscena

    /**
     * Like every property above, this forwards unchanged to the Tipo property of the same name.
     */
    val marcaDeLaRepeticion: TextStyle
        get() = Tipo.marcaDeLaRepeticion
}
