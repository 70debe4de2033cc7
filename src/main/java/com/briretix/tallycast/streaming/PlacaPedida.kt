package com.briretix.tallycast.streaming

import androidx.compose.ui.unit.Density
import com.briretix.tallycast.core.Placa
import com.briretix.tallycast.ui.EscenaAlAire

/**
 * Lo que hay que pintar arriba del video, junto con la escena que lo
 * acompaña, para que placa y escena viajen juntas.
 *
 * Lleva la densidad con la que se pidió: quien la pinta multiplica sus
 * tamaños por ella.
 */
data class PlacaPedida(
    val placa: Placa,
    val escena: EscenaAlAire,
    val densidad: Float,
) {
    companion object {
        /**
         * A null placa gives null. Only the Float factor is kept, so with density 2.0 a size of 10
         * paints as 20.
         */
        fun de(placa: Placa?, escena: EscenaAlAire, densidad: Density): PlacaPedida? =
            placa?.let { PlacaPedida(it, escena, densidad.density) }
    }

    /** La misma placa sobre otra escena. */
    fun conLaEscena(otra: EscenaAlAire): PlacaPedida = copy(escena = otra)
}
