package com.briretix.tallycast.ui.preparacion

import androidx.compose.ui.unit.dp

import com.briretix.tallycast.ui.theme.LsSize
import com.briretix.tallycast.ui.theme.Radio

/**
 * Las medidas que usa el asistente.
 */
object MedidaDelAsistente {
    val margen = 16.dp

    // Barra superior.
    val altoDeLaBarra = 64.dp

    val iconoDeVolver = 22.dp

    val altoDeLaProgreso = 3.dp

    val separacionDeLaBarra = 4.dp

    val indicadorDeProgreso = 18.dp

    // Hoja.
    val margenDeLaHoja = 20.dp

    val aireDeArribaDeLaHoja = 8.dp

    val anchoDelAsa = 36.dp

    val altoDelAsa = 4.dp

    val altoDeLaFila = 56.dp

    val altoDeLaFilaDeLaHoja = 52.dp

    val separacionDeLaHoja = 12.dp

    val marcaDeElegida = 20.dp

    val iconoDeQuitar = 16.dp

    val iconoDeSuma = 16.dp

    val anchoDelEscudoDeLaTarjeta = 56.dp

    val altoDelEscudoDeLaTarjeta = 65.dp

    /**
     * Both shield sizes keep nearly the same shape: 65/56 ≈ 1.16 and 35/30 ≈ 1.17.
     */
    val anchoDelEscudoDeLaHoja = 30.dp

    val altoDelEscudoDeLaHoja = 35.dp

    val anchoDelMedio = 44.dp

    val altoDelBotonDeInvertir = 40.dp

    val altoDelBotonDeQuitar = 36.dp

    val rellenoDeLaTarjeta = 12.dp

    val aireDeLaTarjeta = 16.dp

    // Interruptor.
    val anchoDelInterruptor = 52.dp

    val altoDelInterruptor = 32.dp

    /**
     * The 24 dp knob plus 4 dp on each side adds up to the 32 dp height of the switch.
     */
    val perillaDelInterruptor = 24.dp

    val aireDelInterruptor = 4.dp

    val fotoDeLaCuenta = 18.dp

    val altoDeLaDireccion = 48.dp

    val rellenoDelCampo = 16.dp

    val altoDelCampo = 48.dp

    val altoDeLaDescripcion = 88.dp

    val altoDelEnlace = LsSize.Touch

    // Destinos.
    val altoDeLaFilaDelDestino = 56.dp

    val ladoDelDibujoDelDestino = 26.dp

    val ladoDeLaMarcaSobreElAvatar = 12.dp

    /**
     * Inside the 12 dp mark, the 10 dp drawing leaves 1 dp on each side.
     */
    val ladoDelDibujoDeLaMarcaSobreElAvatar = 10.dp

    // La acción secundaria usa el alto táctil de `LsSize`.
    val altoDeLaAccionSecundaria = LsSize.Touch

}

/**
 * Las medidas del campo de texto de un formulario de destino.
 */
object MedidaDelFormularioDeDestino {
    val altoDelCampo = 48.dp

    /** El radio de las esquinas de abajo de la caja del campo. */
    val radioDeCampo = Radio.chico
}
