package com.briretix.tallycast.data

import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Destino

/**
 * La biblioteca del operador: los equipos, los destinos guardados, el
 * partido actual y los destinos recordados, todo sobre un [GuardadoDeClaves].
 */
class Biblioteca(
    private val guardado: GuardadoDeClaves,
    private val generadorDeId: GeneradorDeId = GeneradorDeId.aleatorio,
) {
    /** Los equipos guardados, en el orden en que se almacenaron. */
    fun equipos(): List<Equipo> =
        EquiposCodec.decode(guardado.leer(CLAVE_EQUIPOS) ?: "")

    /** Guarda (o reemplaza, por id) un equipo. */
    fun guardarEquipo(equipo: Equipo) {
        // Replacing keeps the team at its original position; only new ids are appended.
        val actuales = equipos()
        val existente = actuales.indexOfFirst { it.id == equipo.id }
        val nuevos = if (existente < 0) actuales + equipo
        else actuales.toMutableList().also { it[existente] = equipo }
        guardado.escribir(CLAVE_EQUIPOS, EquiposCodec.encode(nuevos))
    }

    fun borrarEquipo(id: String) {
        // An unknown id rewrites the same list unchanged.
        val restantes = equipos().filter { it.id != id }
        guardado.escribir(CLAVE_EQUIPOS, EquiposCodec.encode(restantes))
    }

    /**
     * Arma un equipo nuevo (sin guardarlo) con id nuevo y el color que le
     * toca según cuántos equipos hay ya.
     */
    fun nuevoEquipo(
        nombre: String,
        nombreCorto: String = nombre,
        deporte: Deporte = Deporte.porDefecto,
        logo: String? = null,
    ): Equipo {
        // Only saved teams count: with 3 saved, this uses position 3. Two unsaved teams built in a
        // row get the same color.
        val posicion = equipos().size
        val color = PaletaDeEquipos.colorPara(posicion)
        return Equipo(
            id = generadorDeId.nuevo(),
            nombre = nombre,
            nombreCorto = nombreCorto,
            colorPrincipal = color,
            colorSecundario = PaletaDeEquipos.colorDeTexto(color),
            logo = logo,
            deporte = deporte,
            colorIndex = PaletaDeEquipos.indicePara(posicion),
        )
    }

    /** Los destinos guardados, en su orden. */
    fun destinos(): List<DestinoDeBiblioteca> =
        BibliotecaCodec.decodeDestinos(guardado.leer(CLAVE_DESTINOS) ?: "")

    /**
     * Replaces the whole stored list, so pass every destination to keep.
     */
    fun guardarDestinos(destinos: List<DestinoDeBiblioteca>) {
        guardado.escribir(CLAVE_DESTINOS, BibliotecaCodec.encodeDestinos(destinos))
    }

    /** El partido actual guardado. */
    fun partido(): Partido? =
        PartidoCodec.decode(guardado.leer(CLAVE_PARTIDO) ?: "")

    /** Guarda el partido actual tal cual. */
    fun guardarPartido(partido: Partido) {
        guardado.escribir(CLAVE_PARTIDO, PartidoCodec.encode(partido))
    }

    /** Borra el partido actual. */
    fun borrarPartido() {
        guardado.borrar(CLAVE_PARTIDO)
    }

    /** El deporte del partido según los equipos guardados (ver [deporteCon]). */
    fun deporteDelPartido(partido: Partido): Deporte =
        partido.deporteCon(equipos())

    /** Las selecciones de destinos recordadas. */
    fun destinosRecordados(): DestinosRecordados =
        BibliotecaCodec.decodeDestinosRecordados(guardado.leer(CLAVE_DESTINOS_RECORDADOS) ?: "")

    fun guardarDestinosRecordados(recordados: DestinosRecordados) {
        guardado.escribir(CLAVE_DESTINOS_RECORDADOS, BibliotecaCodec.encodeDestinosRecordados(recordados))
    }

    /**
     * Arma un destino listo para guardarse: id nuevo más el nombre elegido
     * y el destino indicado.
     */
    fun nuevoDestino(nombre: String, destino: Destino): DestinoDeBiblioteca =
        DestinoDeBiblioteca(
            id = generadorDeId.nuevo(),
            nombre = nombre,
            destino = destino,
        )

    companion object {
        // These strings identify stored data; renaming one leaves existing data under the old key
        // unread.
        private const val CLAVE_EQUIPOS = "biblioteca_equipos_v1"
        private const val CLAVE_DESTINOS = "biblioteca_destinos"
        private const val CLAVE_DESTINOS_RECORDADOS = "biblioteca_destinos_recordados"
        private const val CLAVE_PARTIDO = "partido_v1"
    }
}
