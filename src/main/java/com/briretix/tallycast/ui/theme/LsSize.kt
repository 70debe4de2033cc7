package com.briretix.tallycast.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Sistema de tamaños de la UI. Los anchos, altos y paddings fijos salen de
 * estas constantes, agrupadas por pantalla/componente.
 */
object LsSize {
    // ---- Chrome & alturas de célula ----
    val Touch = 44.dp           // Mínimo accesible de pulsación.
    val StudioAction = 52.dp    // Botones de acción del estudio (chrome, ctrl, strip, CTA, tag).
    val Button = 60.dp          // Botones primarios de formularios.
    /**
     * Same value as StudioAction. The 8 dp above Touch leaves a margin over the accessible
     * minimum.
     */
    val AccionPrincipal = 52.dp // Botón "+ Crear evento": alto táctil Touch(44)+8.
    val ListItem = 72.dp        // Célula de evento en lista.

    // ---- Padding horizontal de panel ----
    val Screen = 20.dp          // Padding horizontal estándar de cada pantalla de la lista.

    // ---- Estudio (TallyScreen) ----
    val TiraDelAire = 32.dp          // Tira de eventos "En el aire".
    /**
     * Inside the 32 dp TiraDelAire it leaves 4 dp above and below.
     */
    val ChipDelAire = 24.dp          // Chip del grid en TiraDelAire.
    val PuntoDelAire = 7.dp          // Punto rojo de directo en TiraDelAire.
    /**
     * Equal to Touch, so each zoom button meets the accessible minimum.
     */
    val ZoomBlock = 44.dp            // Botón del CortinillaZoomBar.

    // ---- Lienzo de Arte (hoja de acción + preview canónica) ----
    val HojaAccion = 48.dp             // Filas y botones de Compartir/Exportar/OG/Borrar.
    val ChipDeDuracion = 40.dp         // Píldoras de duración en la hoja.
    val BandaDelBufer = 46.dp          // Banda del buffer fila 1 (Borrar+buffer+Reemplazar).
    val PreviaDelLienzo = 160.dp       // Alto de la base del lienzo.
    val ManijaDelLienzo = 12.dp        // Círculo "drag handle" en cada esquina del lienzo.
    val UmbralDelIman = 8.dp           // Zona de aproximación al borde que encaja.
    val RayaDeLaGuia = 6.dp            // Guía central punteada vertical + horizontal en el lienzo.
    /**
     * With the 6 dp dash, one dash-plus-gap period spans 10 dp.
     */
    val HuecoDeLaGuia = 4.dp           // Gap entre raya y vacío del punteado de la guía.
}
