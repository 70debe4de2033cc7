package com.briretix.tallycast.ui.estudio

import com.briretix.tallycast.estudio.EstadoEstudio
import kotlinx.coroutines.flow.StateFlow

/**
 * Todo el estado de pantalla del estudio: el [EstadoEstudio] junto con las
 * preferencias de interfaz (panel de escenas abierto, modo compacto).
 */
data class ModeloEstudio(
    val estado: EstadoEstudio = EstadoEstudio(),
    // Panel de escenas visible o no. Cerrado por defecto.
    val panelEscenasAbierto: Boolean = false,
    // Panel de zoom expandido. Cerrado por defecto.
    val zoomAbierto: Boolean = false,
    val modoCompacto: Boolean = false,
    // Señales de cabecera: banderas que la UI deduce del estado.
    val faltaPermisoDeCamara: Boolean = false,
    val sinRed: Boolean = false,
    val bateria: Int? = null,
    val cargando: Boolean = false,
    val horasDeGrabacion: Int? = null,
    // Nivel del micro emisor.
    val nivelDelMicro: StateFlow<Float> = SIN_NIVEL,
)
