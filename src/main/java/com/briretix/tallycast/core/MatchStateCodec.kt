package com.briretix.tallycast.core

/**
 * Persistencia del estado de un partido como texto: cada valor es un campo separado por `|`; los
 * nombres de los equipos se escapan con [FieldCodec] para que no rompan la separación.
 *
 * El reloj se guarda como tiempo jugado + tiempo de arranque (vacío = parado). El decode acepta
 * tanto la forma corta de 9 campos como la de 17 con los datos de béisbol.
 *
 * Campos: deporte, equipo1, equipo2, marcador1, marcador2, periodo, relojCorriendo (0/1),
 * relojJugadoMs, relojArrancadoEnMs, entrada, mitad, bolas, strikes, outs, primera (0/1),
 * segunda (0/1), tercera (0/1).
 */
object MatchStateCodec {

    /**
     * Field order is the format. Decode reads fields by index, so reordering or adding a field
     * makes text written one way undecodable the other.
     */
    fun encode(partido: MatchState): String = listOf(
        partido.deporte.name,
        FieldCodec.escape(partido.equipo1),
        FieldCodec.escape(partido.equipo2),
        partido.marcador1.toString(),
        partido.marcador2.toString(),
        partido.periodo.toString(),
        if (partido.relojCorriendo) "1" else "0",
        partido.relojJugadoMs.toString(),
        partido.relojArrancadoEnMs?.toString() ?: "",
        partido.entrada.toString(),
        partido.mitad.name,
        partido.bolas.toString(),
        partido.strikes.toString(),
        partido.outs.toString(),
        if (partido.bases.primera) "1" else "0",
        if (partido.bases.segunda) "1" else "0",
        if (partido.bases.tercera) "1" else "0",
    ).joinToString("|")

    fun decode(texto: String): MatchState? {
        if (texto.isEmpty()) return null
        val partes = FieldCodec.split(texto)
        // Beisbol (17) agrega entrada, mitad, cuenta y corredores; la forma de 9 campos se
        // rellena con los defaults de MatchState.
        val conBeisbol = partes.size == 17
        // Any other field count rejects the whole text instead of guessing which fields are
        // present.
        if (partes.size != 9 && !conBeisbol) return null   // forma desconocida → sin resguardo
        val m1 = partes[3].toIntOrNull() ?: return null
        val m2 = partes[4].toIntOrNull() ?: return null
        val per = partes[5].toIntOrNull() ?: return null
        val jugado = partes[7].toLongOrNull() ?: return null
        // An empty start time means a stopped clock. A non-numeric one rejects the text on the
        // next line.
        val arrancado = partes[8].let { if (it.isEmpty()) null else it.toLongOrNull() }
        if (partes[8].isNotEmpty() && arrancado == null) return null

        // Un deporte desconocido cae al deporte por defecto; los números se acotan abajo.
        val deporte = Deporte.entries.find { it.name == partes[0] } ?: Deporte.porDefecto
        // Baseball fields are only read from the 17-field form, and a non-numeric one rejects the
        // text.
        val entrada = if (conBeisbol) partes[9].toIntOrNull() ?: return null else 1
        val bolas = if (conBeisbol) partes[11].toIntOrNull() ?: return null else 0
        val strikes = if (conBeisbol) partes[12].toIntOrNull() ?: return null else 0
        val outs = if (conBeisbol) partes[13].toIntOrNull() ?: return null else 0
        // Nombres por defecto para los equipos sin nombre.
        val porDefecto = MatchState()

        // Out-of-range values are clamped rather than rejected. Period 7 in a sport with 4 periods
        // becomes 3, or 0 if it has none. A running flag without a start time decodes as stopped.
        return MatchState(
            deporte = deporte,
            // Solo un nombre vacío cae al default.
            equipo1 = FieldCodec.unescape(partes[1]).ifEmpty { porDefecto.equipo1 },
            equipo2 = FieldCodec.unescape(partes[2]).ifEmpty { porDefecto.equipo2 },
            marcador1 = m1.coerceAtLeast(0),
            marcador2 = m2.coerceAtLeast(0),
            // Un periodo que no existe en el deporte cae al último del rango.
            periodo = per.coerceIn(0, deporte.periodos.lastIndex.coerceAtLeast(0)),
            relojCorriendo = partes[6] == "1" && arrancado != null,
            relojJugadoMs = jugado.coerceAtLeast(0L),
            relojArrancadoEnMs = arrancado,
            entrada = entrada.coerceAtLeast(1),
            mitad = if (conBeisbol) Mitad.entries.find { it.name == partes[10] } ?: Mitad.ALTA else Mitad.ALTA,
            bolas = bolas.coerceIn(0, ReglasDelBeisbol.MAXIMO_DE_BOLAS),
            strikes = strikes.coerceIn(0, ReglasDelBeisbol.MAXIMO_DE_STRIKES),
            outs = outs.coerceIn(0, ReglasDelBeisbol.MAXIMO_DE_OUTS),
            bases = if (conBeisbol) Bases(
                primera = partes[14] == "1",
                segunda = partes[15] == "1",
                tercera = partes[16] == "1",
            ) else Bases(),
        )
    }
}
