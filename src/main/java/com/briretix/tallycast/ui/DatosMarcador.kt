package com.briretix.tallycast.ui

import com.briretix.tallycast.core.Bases
import com.briretix.tallycast.core.Mitad

/**
 * Lo que el marcador necesita para mostrar al aire: el paquete de variables
 * sacado a campos con nombre.
 *
 * Los textos se guardan tal como vinieron; lo único que esta capa arma es
 * cómo se muestran juntos (resultado, cuenta, entrada, reloj).
 */
data class DatosMarcador(
    val local: String = "",
    val visitante: String = "",
    val golLocal: String = "",
    val golVisitante: String = "",
    val reloj: String = "",
    val periodo: String = "",
    val entrada: Int = 0,
    val mitad: Mitad = Mitad.ALTA,
    val bolas: Int = 0,
    val strikes: Int = 0,
    val outs: Int = 0,
    val bases: Bases = Bases(),
) {
    /// "L – V"
    val resultado get() = "$golLocal $GUION $golVisitante"

    /// El reloj con los minutos en dos cifras: "9:50" -> "09:50".
    val relojDeLaBarra: String get() = enDosCifras(reloj)

    /// Los minutos solos. Si no hay separador, el reloj entero.
    val minutosDelReloj: String get() = reloj.substringBefore(SEPARADOR_DEL_RELOJ)

    /// "B-S"
    val cuenta get() = "$bolas$GUION_DE_LA_CUENTA$strikes"

    /// "▲ 7" en la alta, "▼ 7" en la baja.
    val periodoDeLaEntrada get() =
        "${if (mitad == Mitad.ALTA) FLECHA_ALTA else FLECHA_BAJA} $entrada"

    /**
     * GUION is an en dash used in the score. GUION_DE_LA_CUENTA is a plain hyphen used in the
     * count, so changing one leaves the other unchanged.
     */
    companion object {
        const val GUION = "–"
        const val GUION_DE_LA_CUENTA = "-"
        const val SEPARADOR_DEL_RELOJ = ":"
        const val FLECHA_ALTA = "▲"
        const val FLECHA_BAJA = "▼"

        /**
         * Lee el marcador de un mapa de variables. Lo que falta queda vacío o en
         * cero; los números que no se pueden leer, en cero.
         */
        fun de(variables: Map<String, String>) = DatosMarcador(
            local = variables["local"].orEmpty(),
            visitante = variables["visitante"].orEmpty(),
            golLocal = variables["marcador_local"].orEmpty(),
            golVisitante = variables["marcador_visitante"].orEmpty(),
            reloj = variables["reloj"].orEmpty(),
            periodo = variables["periodo"].orEmpty(),
            entrada = variables["entrada"].orEmpty().toIntOrNull() ?: 0,
            mitad = if (variables["mitad"] == "BAJA")
                Mitad.BAJA else Mitad.ALTA,
            bolas = variables["bolas"].orEmpty().toIntOrNull() ?: 0,
            strikes = variables["strikes"].orEmpty().toIntOrNull() ?: 0,
            outs = variables["outs"].orEmpty().toIntOrNull() ?: 0,
            bases = Bases(
                variables["base1"] == "1",
                variables["base2"] == "1",
                variables["base3"] == "1",
            ),
        )

        /// "9:50" -> "09:50". Se queda crudo si no tiene el formato M:SS.
        private fun enDosCifras(reloj: String): String {
            // The empty default makes a clock with no colon fall through to the raw return.
            // minutosDelReloj instead keeps the whole clock. ":30" also returns raw.
            val minutos = reloj.substringBefore(SEPARADOR_DEL_RELOJ, "")
            // This splits at the first colon, so "1:2:3" becomes minutes "1" and seconds "2:3",
            // giving "01:2:3".
            val segundos = reloj.substringAfter(SEPARADOR_DEL_RELOJ, "")
            if (minutos.isEmpty() || segundos.isEmpty()) return reloj
            // padStart only adds zeros and never cuts, so "120:00" stays as it is.
            return "${minutos.padStart(2, '0')}$SEPARADOR_DEL_RELOJ$segundos"
        }
    }
}
