package com.briretix.tallycast.ui

import com.briretix.tallycast.core.Deporte

/**
 * Todo lo que los reemplazos de una escena pueden pedir, juntado para evaluarlos.
 *
 * @param variables Datos abiertos por su nombre. Si está vacío, [variablesResueltas] arma los del marcador.
 * @param deporte [Deporte] en curso; decide cómo se escribe el marcador.
 * @param indiceDelCarrusel Índice de la imagen actual del carrusel.
 */
data class DatosDeLaEscena(
    val datos: DatosMarcador = DatosMarcador(),
    val equipos: EquiposDelMarcador = EquiposDelMarcador(),
    val variables: Map<String, String> = emptyMap(),
    val deporte: Deporte = Deporte.porDefecto,
    val indiceDelCarrusel: Int = 0,
) {
    /** Las variables abiertas si vienen; si no, las que se sacan del marcador. */
    fun variablesResueltas(): Map<String, String> =
        variables.ifEmpty {
            // This is rebuilt on every call. Any non-empty variables replaces it entirely rather
            // than merging with it.
            mapOf(
                "local" to datos.local,
                "visitante" to datos.visitante,
                "marcador" to (
                    if (deporte == Deporte.BEISBOL) {
                        "${datos.golVisitante} – ${datos.golLocal}"
                    } else {
                        // Other sports use resultado as it is. Baseball puts the visitor first:
                        // visitor 3 and home 5 gives "3 – 5".
                        datos.resultado
                    }
                    ),
                "marcador_local" to datos.golLocal,
                "marcador_visitante" to datos.golVisitante,
                "periodo" to datos.periodo,
                "reloj" to datos.reloj,
                "entrada" to datos.entrada.toString(),
                "mitad" to datos.mitad.name,
                "bolas" to datos.bolas.toString(),
                "strikes" to datos.strikes.toString(),
                "outs" to datos.outs.toString(),
                "base1" to if (datos.bases.primera) "1" else "0",
                "base2" to if (datos.bases.segunda) "1" else "0",
                "base3" to if (datos.bases.tercera) "1" else "0",
                "bases" to buildString {
                    // Bases are packed in the order first, second, third. Runners on first and
                    // third give "101".
                    append(if (datos.bases.primera) "1" else "0")
                    append(if (datos.bases.segunda) "1" else "0")
                    append(if (datos.bases.tercera) "1" else "0")
                },
                "cuenta" to datos.cuenta,
            )
        }

    /**
     * de leaves variables empty, so variablesResueltas always builds from the scoreboard.
     */
    companion object {
        /** Una escena hecha sólo con el marcador y los equipos. */
        fun de(datos: DatosMarcador, equipos: EquiposDelMarcador = EquiposDelMarcador()) =
            DatosDeLaEscena(datos, equipos)
    }
}
