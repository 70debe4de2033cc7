package com.briretix.tallycast.core

/**
 * Reglas del beisbol: funciones puras que, dado el partido actual, devuelven el siguiente.
 */
object ReglasDelBeisbol {

    /**
     * Each is the last count before the next event ends it: at 3 balls, the next ball is the
     * fourth.
     */
    const val MAXIMO_DE_BOLAS = 3
    const val MAXIMO_DE_STRIKES = 2
    const val MAXIMO_DE_OUTS = 2

    /**
     * Una bola. En la cuarta, el bateador se embasa (empujando a los corredores forzados), la cuenta se
     * limpia y, si ya estaban las tres bases ocupadas, anota una carrera para quien batea.
     */
    fun bola(partido: MatchState): MatchState {
        if (partido.bolas < MAXIMO_DE_BOLAS) return partido.copy(bolas = partido.bolas + 1)

        val bases = partido.bases
        // Only forced runners move. Example: runners on first and third become bases full, and
        // nobody scores.
        val nuevas = Bases(
            primera = true,
            segunda = bases.primera || bases.segunda,
            tercera = (bases.primera && bases.segunda) || bases.tercera,
        )
        // Checks the bases before the walk, because the new ones always have first occupied.
        val sinCuenta = partido.copy(bolas = 0, strikes = 0, bases = nuevas)
        // Con las bases llenas, el corredor de tercera anota.
        return if (bases.llenas) sinCuenta.sumar(partido.ladoQueBatea) else sinCuenta
    }

    /** Un strike; el tercero es un out. */
    fun strike(partido: MatchState): MatchState =
        if (partido.strikes < MAXIMO_DE_STRIKES) partido.copy(strikes = partido.strikes + 1) else out(partido)

    /** Un foul: cuenta un strike, pero con dos strikes no cambia nada. */
    fun foul(partido: MatchState): MatchState =
        if (partido.strikes < MAXIMO_DE_STRIKES) partido.copy(strikes = partido.strikes + 1) else partido

    /** Un out; tres y se cambia de mitad de entrada. */
    fun out(partido: MatchState): MatchState {
        // The limit 3 is written here, not taken from MAXIMO_DE_OUTS; the third out goes to
        // cambioDeMitad.
        val otro = partido.outs + 1
        return if (otro < 3) partido.copy(bolas = 0, strikes = 0, outs = otro) else cambioDeMitad(partido)
    }

    /** Anotar [cuanto] carreras — por defecto al equipo que batea ahora mismo. */
    fun carrera(partido: MatchState, lado: Lado = partido.ladoQueBatea, cuanto: Int = 1): MatchState =
        partido.sumar(lado, cuanto)

    /** Alternar corredor en la base [numero] (1, 2 o 3). */
    fun alternarBase(partido: MatchState, numero: Int): MatchState =
        partido.copy(bases = partido.bases.alternar(numero))

    /** Fijar a mano la mitad de la entrada. */
    fun fijarMitad(partido: MatchState, mitad: Mitad): MatchState = partido.copy(mitad = mitad)

    /**
     * Corregir la cuenta a mano, acotando cada conteo al rango de su regla (bolas 0..3, strikes 0..2,
     * outs 0..2). La entrada no se toca aquí.
     */
    fun fijarCuenta(partido: MatchState, bolas: Int, strikes: Int, outs: Int): MatchState =
        partido.copy(
            bolas = bolas.coerceIn(0, MAXIMO_DE_BOLAS),
            strikes = strikes.coerceIn(0, MAXIMO_DE_STRIKES),
            outs = outs.coerceIn(0, MAXIMO_DE_OUTS),
        )

    /** Mover la entrada en [cuanto]. No baja de la primera. */
    fun cambiarEntrada(partido: MatchState, cuanto: Int): MatchState =
        partido.copy(entrada = (partido.entrada + cuanto).coerceAtLeast(1))

    /**
     * ALTA becomes BAJA in the same inning; only after BAJA does the inning advance. Count and
     * bases reset.
     */
    private fun cambioDeMitad(partido: MatchState): MatchState = partido.copy(
        entrada = if (partido.mitad == Mitad.BAJA) partido.entrada + 1 else partido.entrada,
        mitad = if (partido.mitad == Mitad.ALTA) Mitad.BAJA else Mitad.ALTA,
        bolas = 0,
        strikes = 0,
        outs = 0,
        bases = Bases(),
    )
}
