package com.briretix.tallycast.ui.escenas

import com.briretix.tallycast.core.Bases
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.ui.DatosDeLaEscena
import com.briretix.tallycast.ui.DatosMarcador
import com.briretix.tallycast.ui.EquipoAlAire
import com.briretix.tallycast.ui.EquiposDelMarcador
import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista

/**
 * Datos de muestra para montar una escena desde el panel de la lista.
 *
 * Si llega un partido, el marcador y las variables salen de él; si no, se usan números de
 * muestra fijos.
 */
object MuestraDeLaLista {

    /**
     * Sample runs are Strings because DatosMarcador carries scores as text; in baseball they take
     * the place of GOL_LOCAL and GOL_VISITANTE.
     */
    const val CARRERAS_LOCAL: String = "3"
    const val CARRERAS_VISITANTE: String = "5"
    const val RELOJ: String = "67:12"

    /** Texto corto del periodo en fútbol. */
    const val PERIODO_CORTO: String = "2T"

    /** Número de entrada en beisbol; en fútbol no aplica. */
    const val ENTRADA: Int = 7

    /** Las dos formas del periodo en beisbol: corta ("▲ 7") y larga ("7ma entrada"). */
    const val ENTRADA_CORTA: String = "▲ 7"
    const val ENTRADA_LARGA: String = "7ma entrada"

    /** Texto largo del periodo en fútbol. */
    const val PERIODO_LARGO: String = "2do tiempo"

    /** La situación del juego de muestra en beisbol. */
    const val BOLAS = 2
    /**
     * Sample count 2-1 with two outs; football scoreboards get zero for all three.
     */
    const val STRIKES = 1
    const val OUTS = 2

    /**
     * Arma los [DatosDeLaEscena] de muestra al abrir el panel de la lista.
     *
     * Si llega el [partido], sus marcadores, su reloj y su situación del juego son los REALES.
     */
    fun datos(
        local: EquipoEnLaLista?,
        visitante: EquipoEnLaLista?,
        localPorDefecto: String,
        visitantePorDefecto: String,
        deporte: Deporte,
        partido: MuestraDelPartido? = null,
    ): DatosDeLaEscena {
        val nombreLocal = local?.nombre ?: localPorDefecto
        val nombreVisitante = visitante?.nombre ?: visitantePorDefecto
        // A given partido replaces every scoreboard value; only the team names still come from the
        // selection or the default strings.
        val datosMarcador = partido
            ?.let {
                DatosMarcador(
                    local = nombreLocal,
                    visitante = nombreVisitante,
                    golLocal = it.marcadorLocal.toString(),
                    golVisitante = it.marcadorVisitante.toString(),
                    reloj = it.reloj,
                    periodo = it.periodo,
                    entrada = it.entrada,
                    mitad = it.mitad,
                    bolas = it.bolas,
                    strikes = it.strikes,
                    outs = it.outs,
                    bases = it.bases,
                )
            }
            ?: marcadorDeMuestra(nombreLocal, nombreVisitante, deporte)

        // A side with no library team gets a null EquipoAlAire; only its name falls back to the
        // default string.
        return DatosDeLaEscena(
            datos = datosMarcador,
            equipos = EquiposDelMarcador(
                local = local?.let { alAire(it) },
                visitante = visitante?.let { alAire(it) },
            ),
            variables = if (partido != null) {
                // The map's shape follows the deporte argument, not partido.deporte, and periodo
                // is the match's own label rather than the long sample text.
                variablesDelPartido(nombreLocal, nombreVisitante, datosMarcador, deporte)
            } else {
                // Without a match, datosMarcador is the sample built just above, so the marcador
                // variable equals the sample scoreboard's resultado while the other entries come
                // from the constants.
                variables(nombreLocal, nombreVisitante, datosMarcador.resultado, deporte)
            },
            deporte = deporte,
        )
    }

    /** La muestra de fondo, cuando NO hay partido que leer. */
    private fun marcadorDeMuestra(nombreLocal: String, nombreVisitante: String, deporte: Deporte): DatosMarcador =
        DatosMarcador(
            local = nombreLocal,
            visitante = nombreVisitante,
            golLocal = if (deporte == Deporte.BEISBOL) CARRERAS_LOCAL else GOL_LOCAL,
            golVisitante = if (deporte == Deporte.BEISBOL) CARRERAS_VISITANTE else GOL_VISITANTE,
            reloj = RELOJ,
            periodo = if (deporte == Deporte.BEISBOL) ENTRADA_CORTA else PERIODO_CORTO,
            entrada = if (deporte == Deporte.BEISBOL) ENTRADA else 0,
            mitad = Mitad.ALTA,
            bolas = if (deporte == Deporte.BEISBOL) BOLAS else 0,
            strikes = if (deporte == Deporte.BEISBOL) STRIKES else 0,
            outs = if (deporte == Deporte.BEISBOL) OUTS else 0,
            bases = if (deporte == Deporte.BEISBOL) Bases(primera = true, tercera = true) else Bases(),
        )

    /** Las variables con su nombre, tomadas del marcador del partido real. */
    private fun variablesDelPartido(
        nombreLocal: String,
        nombreVisitante: String,
        marcador: DatosMarcador,
        deporte: Deporte,
    ): Map<String, String> =
        when (deporte) {
            Deporte.FUTBOL -> mapOf(
                "local" to nombreLocal,
                "visitante" to nombreVisitante,
                "marcador" to marcador.resultado,
                "marcador_local" to marcador.golLocal,
                "marcador_visitante" to marcador.golVisitante,
                "reloj" to marcador.reloj,
                "periodo" to marcador.periodo,
            )
            // Baseball marcador puts the visitor first, e.g. "5 – 3" for golVisitante 5 and
            // golLocal 3. bases packs first, second, third as one digit each, so first and third
            // occupied gives "101".
            Deporte.BEISBOL -> mapOf(
                "local" to nombreLocal,
                "visitante" to nombreVisitante,
                "marcador" to "${marcador.golVisitante} – ${marcador.golLocal}",
                "marcador_local" to marcador.golLocal,
                "marcador_visitante" to marcador.golVisitante,
                "reloj" to marcador.reloj,
                "periodo" to marcador.periodo,
                "entrada" to marcador.entrada.toString(),
                "mitad" to marcador.mitad.name,
                "bolas" to marcador.bolas.toString(),
                "strikes" to marcador.strikes.toString(),
                "outs" to marcador.outs.toString(),
                "base1" to if (marcador.bases.primera) "1" else "0",
                "base2" to if (marcador.bases.segunda) "1" else "0",
                "base3" to if (marcador.bases.tercera) "1" else "0",
                "bases" to (if (marcador.bases.primera) "1" else "0") +
                    (if (marcador.bases.segunda) "1" else "0") +
                    (if (marcador.bases.tercera) "1" else "0"),
                "cuenta" to marcador.cuenta,
            )
        }

    /** Las variables con su nombre, por si la plantilla las usa. Valores de muestra, también. */
    private fun variables(nombreLocal: String, nombreVisitante: String, resultado: String, deporte: Deporte): Map<String, String> =
        when (deporte) {
            // Football periodo takes the long text here, while the sample scoreboard shows
            // PERIODO_CORTO.
            Deporte.FUTBOL -> mapOf(
                "local" to nombreLocal,
                "visitante" to nombreVisitante,
                "marcador" to resultado,
                "marcador_local" to GOL_LOCAL,
                "marcador_visitante" to GOL_VISITANTE,
                "reloj" to RELOJ,
                "periodo" to PERIODO_LARGO,
            )
            // These fixed values must agree with marcadorDeMuestra: base1, base3 and "101" mirror
            // Bases(primera = true, tercera = true), and cuenta "2-1" is BOLAS-STRIKES. periodo
            // takes the long form here while the scoreboard shows ENTRADA_CORTA.
            Deporte.BEISBOL -> mapOf(
                "local" to nombreLocal,
                "visitante" to nombreVisitante,
                "marcador" to "$CARRERAS_VISITANTE – $CARRERAS_LOCAL",
                "marcador_local" to CARRERAS_LOCAL,
                "marcador_visitante" to CARRERAS_VISITANTE,
                "reloj" to RELOJ,
                "periodo" to ENTRADA_LARGA,
                "entrada" to ENTRADA.toString(),
                "mitad" to Mitad.ALTA.name,
                "bolas" to BOLAS.toString(),
                "strikes" to STRIKES.toString(),
                "outs" to OUTS.toString(),
                "base1" to "1",
                "base2" to "0",
                "base3" to "1",
                "bases" to "101",
                "cuenta" to "$BOLAS-$STRIKES",
            )
        }

    /** El equipo tal como sale al aire: color, escudo, abreviatura. */
    private fun alAire(equipo: EquipoEnLaLista): EquipoAlAire =
        EquipoAlAire(colorPrincipal = equipo.colorAsignado, logo = equipo.escudo, nombreCorto = equipo.nombreCorto)

    /**
     * Football sample goals; a const val in an object can be declared after the code that uses it.
     */
    const val GOL_LOCAL: String = "2"
    const val GOL_VISITANTE: String = "1"
}
