package com.briretix.tallycast.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colores fijos que no dependen del tema cargado: el disco del escudo,
 * el glifo que va sobre él y una tinta suave.
 */
object CromoAlAire {
    /** Fondo del disco del escudo. */
    val discoDelEscudo: Color = Color(0xFFE9ECF1)

    /** Tinta del glifo sobre el disco del escudo. */
    val glifoDelEscudo: Color = GlifoDelEscudo.tinta

    /** Tinta suave para el glifo y el nombre en pequeño. */
    val tintaSuave: Color = Color(0xFFC9C8C2)

    /** Proporción del glifo respecto al lado del contenedor. */
    const val fraccionDelGlifo: Float = 0.5f
}
