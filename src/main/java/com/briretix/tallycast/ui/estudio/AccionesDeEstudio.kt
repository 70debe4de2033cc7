package com.briretix.tallycast.ui.estudio

import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.Lado
import com.briretix.tallycast.core.Mitad

/**
 * Las órdenes que el operador manda al estudio desde la pantalla —publicar, el
 * panel de escenas, la escena, el tanteador, el micrófono, el zoom y la repetición—,
 * juntas en un solo objeto para no alargar las firmas de quien las recibe.
 *
 * Las que tienen valor por defecto lo tienen inerte; las que no lo tienen
 * las tiene que dar todo el que arme un estudio.
 */
class AccionesDeEstudio(
    val alPublicar: () -> Unit,
    val alAlternarPanelDeEscenas: () -> Unit,
    /** Cerrar el panel de escenas. */
    val alCerrarPanelDeEscenas: () -> Unit = {},
    val alElegirEscena: (Escena) -> Unit,
    /** Editar una escena. */
    val alEditarEscena: (Escena) -> Unit = {},
    val alSumarGol: (Lado) -> Unit,
    val alRestarGol: (Lado) -> Unit,
    val alCorrerODetenerElReloj: () -> Unit = {},
    val alElegirPeriodo: (Int) -> Unit = {},
    val alFijarElTiempo: (Int) -> Unit = {},
    /** Sumar / restar una carrera, igual que el gol. */
    val alSumarCarrera: (Lado) -> Unit = {},
    val alRestarCarrera: (Lado) -> Unit = {},
    /** Ball y strike, uno a la vez. */
    val alBola: () -> Unit = {},
    val alStrike: () -> Unit = {},
    /** Foul. */
    val alFoul: () -> Unit = {},
    /** Out, uno a la vez. */
    val alOut: () -> Unit = {},
    /** Cambiar de entrada. */
    val alCambiarEntrada: (Int) -> Unit = {},
    /** Voltear la mitad. */
    val alFijarMitad: (Mitad) -> Unit = {},
    /** Fijar la cuenta completa de una vez. */
    val alFijarCuenta: (balls: Int, strikes: Int, outs: Int) -> Unit = { _, _, _ -> },
    /** Prender o apagar una base. */
    val alAlternarBase: (Int) -> Unit = {},
    /** Apagar la emisión desde el panel. */
    val alPararLaEmision: () -> Unit = {},
    val alAlternarMicro: () -> Unit,
    val alAlternarZoom: () -> Unit,
    val alFijarZoom: (Float) -> Unit,
    /** Abrir la repetición. */
    val alAbrirLaRepeticion: () -> Unit = {},
    val alCambiarLaRepeticion: (EstadoDeLaRepeticion) -> Unit = {},
    val alCerrarLaRepeticion: () -> Unit = {},
    /** Emitir el fragmento de la repetición. */
    val alEmitirLaRepeticion: (Fragmento) -> Unit = {},
    /** Soltar la repetición sin emitir y volver al vivo. */
    val alVolverAlVivo: () -> Unit = {},
    /** Avanzar el aire en la cantidad dada. */
    val alAvanzarElAire: (Long) -> Unit = {},
    /** Volver al armado; por defecto no hay acción. */
    val alVolverAlArmado: (() -> Unit)? = null,
    /** Achicar o agrandar el estudio. */
    val alAlternarModoCompacto: () -> Unit = {},
)
