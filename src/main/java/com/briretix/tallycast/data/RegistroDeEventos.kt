/*
 * Keeps a match as a base state plus an immutable list of events; the current state is rebuilt by
 * applying every event in order to the base. Registering and undoing return new logs, so undo is
 * just dropping the last event and replaying.
 */
package com.briretix.tallycast.data

import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.ReglasDelBeisbol

class RegistroDeEventos(
    private val base: MatchState,
    val eventos: List<EventoDelPartido> = emptyList(),
) {
    /**
     * True exactly when deshacer would change the log.
     */
    val puedeDeshacer: Boolean get() = eventos.isNotEmpty()

    val cuantos: Int get() = eventos.size

    fun registrar(evento: EventoDelPartido): RegistroDeEventos {
        val antes = reconstruir()
        // Replays the whole log, then drops an event that leaves the state equal, so no-op presses
        // never take an undo step.
        if (aplicar(antes, evento) == antes) return this
        return RegistroDeEventos(base, eventos + evento)
    }

    fun deshacer(): RegistroDeEventos =
        if (eventos.isEmpty()) this else RegistroDeEventos(base, eventos.dropLast(1))

    /**
     * Cost grows with the number of events, since nothing is cached between calls.
     */
    fun reconstruir(): MatchState = eventos.fold(base, ::aplicar)

    /**
     * An AjusteDeReloj of 125 total seconds reaches ajustarReloj as 2 minutes and 5 seconds.
     */
    private fun aplicar(estado: MatchState, evento: EventoDelPartido): MatchState = when (evento) {
        is EventoDelPartido.Gol -> estado.sumar(evento.lado, evento.cuanto)
        is EventoDelPartido.Reloj ->
            if (evento.corriendo) estado.arrancarReloj(evento.horaMs)
            else estado.pausarReloj(evento.horaMs)
        is EventoDelPartido.Periodo ->
            // Sin destino, o si no se puede ir a él, se avanza al siguiente periodo.
            evento.destino?.let { estado.irAlPeriodo(it, evento.horaMs) }
                ?: estado.siguientePeriodo(evento.horaMs)
        is EventoDelPartido.AjusteDeReloj ->
            estado.ajustarReloj(evento.segundosTotales / 60, evento.segundosTotales % 60, evento.horaMs)
        is EventoDelPartido.Beisbol -> when (val jugada = evento.jugada) {
            // Baseball plays are handed entirely to ReglasDelBeisbol, each call returning the next
            // MatchState.
            EventoDelPartido.Beisbol.Jugada.Bola -> ReglasDelBeisbol.bola(estado)
            EventoDelPartido.Beisbol.Jugada.Strike -> ReglasDelBeisbol.strike(estado)
            EventoDelPartido.Beisbol.Jugada.Foul -> ReglasDelBeisbol.foul(estado)
            EventoDelPartido.Beisbol.Jugada.Out -> ReglasDelBeisbol.out(estado)
            is EventoDelPartido.Beisbol.Jugada.Carrera ->
                ReglasDelBeisbol.carrera(estado, jugada.lado, jugada.cuanto)
            is EventoDelPartido.Beisbol.Jugada.Base -> ReglasDelBeisbol.alternarBase(estado, jugada.numero)
            is EventoDelPartido.Beisbol.Jugada.Entrada -> ReglasDelBeisbol.cambiarEntrada(estado, jugada.cuanto)
            is EventoDelPartido.Beisbol.Jugada.PonerMitad -> ReglasDelBeisbol.fijarMitad(estado, jugada.mitad)
            is EventoDelPartido.Beisbol.Jugada.Cuenta ->
                ReglasDelBeisbol.fijarCuenta(estado, jugada.bolas, jugada.strikes, jugada.outs)
        }
    }
}
