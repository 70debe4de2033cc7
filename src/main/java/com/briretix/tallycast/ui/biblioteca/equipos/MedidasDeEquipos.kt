/*
 * Fixed Dp sizes for the team screens, kept as plain read-only values grouped by screen part (bar,
 * rows, chips, search, form, footer action, cards, colour picker, sheets, dialogs), so they hold
 * no state and any caller can read them in any order.
 */
package com.briretix.tallycast.ui.biblioteca.equipos

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Medidas propias de las pantallas de equipos.
 */
internal object MedidasDeEquipos {

    // ── Márgenes y separaciones comunes ──────────────────────────────────────
    val margen: Dp = 16.dp
    val altoDeLaBarra: Dp = 64.dp
    val rellenoDeLaBarra: Dp = 12.dp
    val aireDeArribaDelCuerpo: Dp = 8.dp
    val aireDeAbajoDelCuerpo: Dp = 24.dp
    val aireEntreSecciones: Dp = 24.dp
    val aireDeSeccion: Dp = 8.dp

    // ── Filas y escudos ──────────────────────────────────────────────────────
    val altoDeFila: Dp = 60.dp
    val aireDeFila: Dp = 16.dp
    val anchoDelEscudoDeFila: Dp = 32.dp
    /**
     * The row crest (32×37) and the editor crest (88×102) share nearly the same height-to-width
     * ratio, about 1.16, so change both pairs together to keep the crest shape the same.
     */
    val altoDelEscudoDeFila: Dp = 37.dp
    val anchoDelEscudoDelEditor: Dp = 88.dp
    val altoDelEscudoDelEditor: Dp = 102.dp
    val radioDeLaFila: Dp = 6.dp

    // ── Chips ────────────────────────────────────────────────────────────────
    val altoDelChip: Dp = 36.dp
    /**
     * This radius is half of altoDelChip (18 = 36 / 2), which makes the chip ends fully round;
     * change it along with the chip height.
     */
    val radioDelChip: Dp = 18.dp
    val rellenoDelChip: Dp = 16.dp
    val iconoDelChip: Dp = 16.dp

    // ── Buscador y filtros ───────────────────────────────────────────────────
    val iconoDelGrupo: Dp = 22.dp
    val altoDelBuscador: Dp = 44.dp
    /**
     * Likewise half of altoDelBuscador (22 = 44 / 2), giving the search field round ends.
     */
    val radioDelBuscador: Dp = 22.dp
    val rellenoDelBuscador: Dp = 16.dp
    val iconoDelBuscador: Dp = 18.dp
    val aireEntreChips: Dp = 8.dp

    // ── Formulario ───────────────────────────────────────────────────────────
    val altoDelCampo: Dp = 48.dp
    val rellenoDelCampo: Dp = 16.dp
    val aireDelRotulo: Dp = 8.dp

    // ── Acción principal al pie ──────────────────────────────────────────────
    val altoDeLaAccion: Dp = 52.dp
    /**
     * The secondary action is 8 dp lower than the main one (44 against 52).
     */
    val altoDeLaAccionSecundaria: Dp = 44.dp
    val rellenoDeLaAccion: Dp = 20.dp
    val aireDelPie: Dp = 12.dp
    val altoDelPie: Dp = 16.dp
    val radioDeLaAccion: Dp = 4.dp
    val iconoDeLaAccion: Dp = 22.dp
    val flecha: Dp = 16.dp

    // ── Tarjetas ─────────────────────────────────────────────────────────────
    val aireDelEscudo: Dp = 12.dp
    val rellenoDeLaTarjetaDeDeporte: Dp = 16.dp
    val iconoDeLaTarjetaDeDeporte: Dp = 44.dp
    val aireDeLaTarjetaDeDeporte: Dp = 8.dp

    // ── Paleta y selector de color ───────────────────────────────────────────
    val anchoDeLaMuestra: Dp = 40.dp
    val aireDeLasMuestras: Dp = 8.dp
    val aroDeLaMuestra: Dp = 2.dp
    val altoDeLaMuestraHsv: Dp = 200.dp
    val anchoDelCursor: Dp = 26.dp

    // ── Hojas ────────────────────────────────────────────────────────────────
    val muestraDeLaHoja: Dp = 44.dp
    val anchoDeLaManija: Dp = 36.dp
    /**
     * The sheet handle is a thin 36×4 bar.
     */
    val altoDeLaManija: Dp = 4.dp
    val radioDeLaHoja: Dp = 8.dp
    val aireDeLaHoja: Dp = 20.dp
    val pieDeLaHoja: Dp = 20.dp
    val aireDeLaFilaDeLaHoja: Dp = 12.dp

    // ── Diálogos ─────────────────────────────────────────────────────────────
    val anchoMaximoDelDialogo: Dp = 320.dp
    val altoDelBotonDelDialogo: Dp = 40.dp
    val rellenoDelDialogo: Dp = 24.dp
    val rellenoDeLaAccionDelDialogo: Dp = 16.dp
    val aireDeLasAccionesDelDialogo: Dp = 4.dp
}
