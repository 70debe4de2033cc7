package com.briretix.tallycast.estudio

import android.graphics.Bitmap
import com.briretix.tallycast.core.Bases
import com.briretix.tallycast.core.Contador
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.Destino
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.EscenasDeFabrica
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.core.Salida
import com.briretix.tallycast.core.ZoomDelEquipo
import com.briretix.tallycast.streaming.SaludDeLaEmision
import com.briretix.tallycast.ui.estudio.EstadoDeLaRepeticion
import com.briretix.tallycast.ui.estudio.Fragmento
import com.briretix.tallycast.ui.estudio.MarcaDeLaRepeticion
import com.briretix.tallycast.ui.estudio.TramoDeLaPrevia

/**
 * El estado de la pantalla del estudio.
 */
data class EstadoEstudio(
    val hayPartido: Boolean = false,
    val equipo1: String = "Local",
    val equipo2: String = "Visitante",
    val marcador1: Int = 0,
    val marcador2: Int = 0,
    /** El deporte del partido. */
    val deporte: Deporte = Deporte.porDefecto,
    /** El color elegido de cada lado. Null si no se eligió todavía. */
    val colorLocal: Int? = null,
    val colorVisitante: Int? = null,
    /** Los escudos de cada lado. Null si no hay ninguno. */
    val escudoLocal: Bitmap? = null,
    val escudoVisitante: Bitmap? = null,
    val escenaActiva: Escena = EscenasDeFabrica.enVivo,
    /** La lista de escenas. */
    val escenas: List<Escena> = EscenasDeFabrica.activasDeFabrica,
    val emitiendo: Boolean = false,
    val estadoDelAire: EstadoDelAire = EstadoDelAire.EN_VIVO,
    /** Si se está grabando ahora. */
    val grabando: Boolean = false,
    val salud: SaludDeLaEmision = SaludDeLaEmision(),
    /** Lo que está al aire ahora. */
    val aire: Aire = Aire.EnVivo,
    /** Las salidas de la emisión. */
    val salidas: List<Salida> = emptyList(),
    /** Los destinos marcados. Puede quedar vacío. */
    val destinosMarcados: List<Destino> = emptyList(),
    /** Los destinos cuya publicación ya terminó. */
    val publicacionesTerminadas: List<String> = emptyList(),
    val microSilenciado: Boolean = false,
    val zoom: ZoomDelEquipo = ZoomDelEquipo(),
    val mensaje: String? = null,
    /** El reloj del encuentro. */
    val reloj: RelojDelPartido = RelojDelPartido(),
    /** La entrada en curso (desde 1) y por qué mitad va. */
    val entrada: Int = 1,
    val mitad: Mitad = Mitad.ALTA,
    /** Las bolas del turno al bate. */
    val bolas: Int = 0,
    val strikes: Int = 0,
    /** Los outs de la mitad que corre. */
    val outs: Int = 0,
    /** Los corredores en base. */
    val bases: Bases = Bases(),
    /** Los contadores del partido. */
    val contadores: List<Contador> = emptyList(),
    /** La repetición en preparación; null si no hay ninguna. */
    val repeticion: EstadoDeLaRepeticion? = null,
    val tramosDeLaPrevia: List<TramoDeLaPrevia> = emptyList(),
    /** El largo del buffer, en milisegundos. */
    val largoDelBufferMs: Long = 120_000,
    /** Las marcas de las repeticiones que quedaron en el buffer. */
    val marcasEnElBuffer: List<MarcaDeLaRepeticion> = emptyList(),
    /** La última repetición emitida. Null si no se ha emitido ninguna. */
    val ultimaRepeticionEmitida: Fragmento? = null,
)
