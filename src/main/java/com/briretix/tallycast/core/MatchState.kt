package com.briretix.tallycast.core

/**
 * El estado completo de un partido: equipos, tanteo, y el reloj.
 *
 * El reloj es el punto más delicado de todo el núcleo, así que hay que entenderlo bien:
 * guardar "el minuto 73" no funciona. ¿Cuándo se tomó esa lectura? El partido pudo haber
 * seguido corriendo sin que la app abriera.
 *
 * En cambio guardamos DOS cosas:
 *  - [relojJugadoMs]: cuánto lleva jugado el reloj hasta la última vez que se pausó o movió.
 *  - [relojArrancadoEnMs]: el momento exacto (hora del reloj de pared) en que volvió a correr.
 *
 * El tiempo jugado real es entonces `relojJugadoMs + (ahora - relojArrancadoEnMs)`.
 * Así, cerrar la app, apagar el celular o incluso reiniciar no afecta la lectura:
 * cuando se vuelve a abrir, se mira el reloj de pared y se obtiene el minuto correcto.
 *
 * Es una `data class` de Kotlin:
 *  - Es inmutable: para "cambiar" el estado se crea una copia con `copy(...)`. Así el
 *    estado anterior queda intacto, y es trivial comparar con `==` o compartirlo entre
 *    hilos sin miedo.
 */
data class MatchState(
    val deporte: Deporte = Deporte.porDefecto,
    val equipo1: String = "Local",
    val equipo2: String = "Visitante",
    val marcador1: Int = 0,
    val marcador2: Int = 0,
    // ── reloj (soporta varios periodos) ─────────────────────────────────────
    /** Periodo actual, indicado como índice dentro de los periodos del deporte (0 = el primero). */
    val periodo: Int = 0,
    val relojCorriendo: Boolean = false,
    val relojJugadoMs: Long = 0L,
    val relojArrancadoEnMs: Long? = null,
    // ── béisbol ─────────────────────────────────────────────────────────────
    // La mitad marca QUÉ ESTÁ BATEANDO CADA EQUIPO, no si es "alta" o "baja" en abstracto:
    // en ALTA batea el visitante. {equipo1} y {equipo2} son fijos; lo que cambia es el rol.
    val entrada: Int = 1,
    val mitad: Mitad = Mitad.ALTA,
    val bolas: Int = 0,
    val strikes: Int = 0,
    val outs: Int = 0,
    val bases: Bases = Bases(),
) {
    // ── marcador ────────────────────────────────────────────────────────────

    /** El marcador del lado indicado. */
    fun marcador(lado: Lado): Int =
        when (lado) {
            Lado.UNO -> marcador1
            Lado.DOS -> marcador2
        }

    fun sumar(
        lado: Lado,
        cuanto: Int = 1,
    ): MatchState {
        // Negative amounts subtract, but the score never drops below zero. Example: 0 plus -1
        // stays 0.
        val nuevo = (marcador(lado) + cuanto).coerceAtLeast(0)
        return when (lado) {
            Lado.UNO -> copy(marcador1 = nuevo)
            Lado.DOS -> copy(marcador2 = nuevo)
        }
    }

    /** Quién está al bate ahora. */
    val ladoQueBatea: Lado get() = if (mitad == Mitad.ALTA) Lado.DOS else Lado.UNO

    // ── reloj ───────────────────────────────────────────────────────────────

    fun arrancarReloj(ahoraMs: Long): MatchState =
        if (relojCorriendo) {
            // Returning this unchanged matters, because copying again would move the start time to
            // now and lose the time run since the last start.
            this
        } else {
            // Se guarda solo el momento de arranque; el tiempo ya jugado queda fijo.
            // Así, si el programa se cierra en este instante, no se pierde nada.
            copy(
                relojCorriendo = true,
                relojArrancadoEnMs = ahoraMs,
            )
        }

    /**
     * The running segment is added to the banked time before the start mark is cleared, so pausing
     * never loses played time.
     */
    fun pausarReloj(ahoraMs: Long): MatchState =
        if (relojCorriendo) {
            copy(
                relojCorriendo = false,
                relojJugadoMs = relojJugadoMs + tramoActual(ahoraMs),
                relojArrancadoEnMs = null,
            )
        } else {
            this
        }

    /** Deja el reloj en un minuto dado, conservando si estaba corriendo o no. */
    fun ajustarReloj(
        minutos: Int,
        ahoraMs: Long,
    ): MatchState {
        // Negative minutes become 0. Example: 45 gives 2_700_000 ms.
        val nuevo = minutos.coerceAtLeast(0) * 60_000L
        // The new value replaces the banked time. A running clock restarts its segment from now so
        // the old segment is not added on top.
        return copy(
            relojJugadoMs = nuevo,
            // Si ya estaba corriendo seguimos contando desde ahora; si no, simplemente quedó fijo.
            relojArrancadoEnMs = if (relojCorriendo) ahoraMs else relojArrancadoEnMs,
        )
    }

    fun ajustarReloj(
        minutos: Int,
        segundos: Int,
        ahoraMs: Long,
    ): MatchState {
        // Seconds are clamped to 0..59. Example: 12 and 75 give 12:59, which is 779_000 ms.
        val nuevo = minutos.coerceAtLeast(0) * 60_000L + segundos.coerceIn(0, 59) * 1_000L
        return copy(
            relojJugadoMs = nuevo,
            relojArrancadoEnMs = if (relojCorriendo) ahoraMs else relojArrancadoEnMs,
        )
    }

    /** Tiempo jugado total hasta el momento, en milisegundos. */
    fun transcurridoMs(ahoraMs: Long): Long = relojJugadoMs + tramoActual(ahoraMs)

    /** Minuto entero del reloj. */
    fun minuto(ahoraMs: Long): Int = (transcurridoMs(ahoraMs) / 60_000L).toInt()

    /** El reloj con segundos, que es lo que se ve en pantalla. */
    fun relojTexto(ahoraMs: Long): String {
        val total = transcurridoMs(ahoraMs) / 1_000L
        // Minutes do not wrap at 60. Example: 125_400 ms gives "2:05", and 95 minutes gives
        // "95:00".
        return "%d:%02d".format(total / 60, total % 60)
    }

    /** Cuánto lleva corriendo el tramo actual, si es que está corriendo. */
    private fun tramoActual(ahoraMs: Long): Long =
        relojArrancadoEnMs?.let { (ahoraMs - it).coerceAtLeast(0L) } ?: 0L

    // ── restauración ────────────────────────────────────────────────────────

    /**
     * Llamar una vez al cargar el estado desde disco.
     *
     * Si el reloj quedó marcado como "corriendo" desde hace más de [TOLERANCIA_MS], el tramo
     * en curso se descarta y el reloj se deja pausado, para que se reanude a mano.
     */
    fun restaurar(ahoraMs: Long): MatchState {
        val arrancado = relojArrancadoEnMs ?: return this
        return if (ahoraMs - arrancado > TOLERANCIA_MS) {
            // The running segment is dropped while the time banked before it stays. Example: 20
            // minutes banked, started, and reopened 4 h later gives a paused 20:00. At exactly 3 h
            // the segment is kept, since the test is strict.
            copy(relojCorriendo = false, relojArrancadoEnMs = null)
        } else {
            this
        }
    }

    // ── periodos ────────────────────────────────────────────────────────────
    //
    // El reloj se pausa al cambiar de periodo.

    fun siguientePeriodo(ahoraMs: Long): MatchState = irAlPeriodo(deporte.siguienteA(periodo), ahoraMs)

    fun periodoAnterior(ahoraMs: Long): MatchState = irAlPeriodo(deporte.anteriorA(periodo), ahoraMs)

    /**
     * Pausing first banks the elapsed time. The played time is not reset when the period changes,
     * and the index is clamped to the sport's valid range.
     */
    fun irAlPeriodo(
        indice: Int,
        ahoraMs: Long,
    ): MatchState =
        pausarReloj(ahoraMs).copy(
            periodo = indice.coerceIn(0, deporte.ultimoIndice),
        )

    // ── variables de plantilla ────────────────────────────────────────────────

    fun etiquetaPeriodo(): String =
        when (deporte) {
            // The index is clamped so an out-of-range periodo picks the nearest label instead of
            // throwing.
            Deporte.FUTBOL -> deporte.periodos[periodo.coerceIn(0, deporte.periodos.lastIndex)]
            Deporte.BEISBOL -> etiquetaDeLaEntrada()
        }

    fun etiquetaDeLaEntrada(): String = (if (mitad == Mitad.ALTA) "▲" else "▼") + " $entrada"

    /**
     * Todos los {marcadores} a la vista, para las vistas previas y los diálogos.
     *
     * Aparecen TODOS, no solo los del deporte en juego.
     */
    fun variables(ahoraMs: Long): Map<String, String> =
        mapOf(
            "local" to equipo1,
            "visitante" to equipo2,
            "marcador" to
                if (deporte == Deporte.BEISBOL) {
                    "$marcador2 $GUION $marcador1" // visitante – local
                } else {
                    "$marcador1 $GUION $marcador2"
                },
            "marcador_local" to marcador1.toString(),
            "marcador_visitante" to marcador2.toString(),
            "minuto" to minuto(ahoraMs).toString(),
            "reloj" to relojTexto(ahoraMs),
            "periodo" to etiquetaPeriodo(),
            "entrada" to entrada.toString(),
            "mitad" to mitad.name,
            "bolas" to bolas.toString(),
            "strikes" to strikes.toString(),
            "outs" to outs.toString(),
            "base1" to if (bases.primera) "1" else "0",
            "base2" to if (bases.segunda) "1" else "0",
            "base3" to if (bases.tercera) "1" else "0",
            "bases" to
                buildString {
                    // Bases are written first, second, third. Example: runners on first and third
                    // give "101".
                    append(if (bases.primera) "1" else "0")
                    append(if (bases.segunda) "1" else "0")
                    append(if (bases.tercera) "1" else "0")
                },
            "cuenta" to "$bolas-$strikes",
        )

    /** Cambia cada {variable} del texto por su valor. Las desconocidas se dejan tal cual, a la vista. */
    fun resolverTexto(
        texto: String,
        ahoraMs: Long,
    ): String {
        // The map is built once, so every variable in one text uses the same clock reading.
        val valores = variables(ahoraMs)
        // Only {word} matches count. An unknown name falls back to the matched text, so the braces
        // stay visible.
        return VARIABLE_EN_EL_TEXTO.replace(texto) { coincidencia ->
            valores[coincidencia.groupValues[1]] ?: coincidencia.value
        }
    }

    /**
     * VARIABLES must stay in step with the keys built in variables(), since nothing derives one
     * from the other.
     */
    companion object {
        /** Cuánto tiene que haber pasado para dar el reloj por olvidado (3 h). */
        const val TOLERANCIA_MS = 3L * 60L * 60L * 1000L

        /** Guion que separa los dos números del marcador. */
        const val GUION = "–"

        /** Los nombres de todas las variables que conoce la app. */
        val VARIABLES: Set<String> =
            setOf(
                "local",
                "visitante",
                "marcador",
                "marcador_local",
                "marcador_visitante",
                "minuto",
                "reloj",
                "periodo",
                "entrada",
                "mitad",
                "bolas",
                "strikes",
                "outs",
                "base1",
                "base2",
                "base3",
                "bases",
                "cuenta",
            )

        /** Todo `{texto}` con forma de variable, conocida o no. */
        private val VARIABLE_EN_EL_TEXTO = Regex("\\{(\\w+)\\}")
    }
}
