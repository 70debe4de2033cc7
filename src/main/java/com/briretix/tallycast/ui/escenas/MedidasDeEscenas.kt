package com.briretix.tallycast.ui.escenas

import androidx.compose.ui.unit.dp

/**
 * Tamaños fijos del editor de escenas, en `dp`.
 *
 * Para cambiar el tamaño de un elemento se cambia acá.
 */
object MedidasDeEscenas {

    // Margen entre el borde de la pantalla y su contenido.
    val margen = 16.dp

    // Alto de la barra de arriba.
    val altoDeLaBarra = 64.dp

    // Alto de las acciones del listado.
    val altoDeLaAccion = 48.dp

    // Alto de un segmento del selector.
    val altoDelSegmento = 48.dp

    // Ancho de un segmento del selector.
    val anchoDelSegmento = 40.dp

    // Relleno de un segmento del selector.
    val rellenoDelSegmento = 2.dp

    // Aire entre dos tarjetas seguidas del listado de escenas.
    val aireEntreTarjetas = 8.dp

    // Aire que deja la tarjeta entre su contenido y su borde.
    val rellenoDeLaTarjeta = 8.dp

    // Aire entre los elementos dentro de la tarjeta.
    val aireDeLaTarjeta = 4.dp

    // Alto de la fila del nombre en el listado.
    val altoDeLaFilaDelNombre = 44.dp

    // El interruptor de cada tarjeta: ancho, alto, perilla y el aire alrededor
    // de la perilla.
    val anchoDelInterruptor = 44.dp
    /**
     * The knob plus its gap on each side must equal the switch height: 20 + 3 + 3 = 26. Change
     * these three together.
     */
    val altoDelInterruptor = 26.dp
    val perillaDelInterruptor = 20.dp
    val aireDelInterruptor = 3.dp

    // Altos de la escena nueva en horizontal y en vertical, y lados de los
    // iconos de la barra y de la nueva.
    val altoDeLaNuevaHorizontal = 147.dp
    val altoDeLaNuevaVertical = 339.dp
    val ladoDelIconoDeLaBarra = 22.dp
    val ladoDelIconoDeLaNueva = 20.dp

    // Escudo del chip de cada equipo y la cápsula del chip.
    val anchoDelEscudoDelChip = 18.dp
    val altoDelEscudoDelChip = 21.dp
    /**
     * Height and padding match the icon chip (36 and 16). Change both pairs if the chips should
     * stay alike.
     */
    val altoDelChipDeEquipo = 36.dp
    val rellenoDelChipDeEquipo = 16.dp
    val aireEntreChips = 8.dp

    // El selector del tipo: ancho del icono, relleno de cada tarjeta de tipo y
    // alto de una fila.
    val anchoDelIconoDelTipo = 40.dp
    val rellenoDeLaTarjetaDeTipo = 24.dp
    val altoDeLaFila = 56.dp

    // Alto del icono de una capa.
    val altoDelIconoDeLaCapa = 36.dp

    // Lado de los iconos.
    val ladoDelIcono = 20.dp

    // Botón secundario y botones de texto.
    val altoDelBotonSecundario = 44.dp
    /**
     * Both buttons share 44 with the dialog button and the name row. This keeps touch targets the
     * same across the editor.
     */
    val altoDelBotonDeTexto = 44.dp

    // Chip con ícono.
    val altoDelChip = 36.dp
    val rellenoDelChip = 16.dp

    // Muestra de color: ancho y aro.
    val anchoDeLaMuestra = 40.dp
    val aroDeLaMuestra = 2.dp

    // Menú desplegable de opciones.
    val anchoDelMenu = 200.dp
    val altoDelMenu = 48.dp

    // El diálogo: relleno y ancho máximo.
    val rellenoDelDialogo = 24.dp
    /**
     * The padding takes 24 from each side, so content is at most 320 − 2·24 = 272 dp wide.
     */
    val anchoMaximoDelDialogo = 320.dp

    // Botones del diálogo: alto y relleno de la acción.
    val altoDelBotonDelDialogo = 44.dp
    val rellenoDeLaAccionDelDialogo = 16.dp

    // Las miniaturas del carrusel.
    val anchoDeLaMiniaturaDelCarrusel = 56.dp
    /**
     * Width and height are equal, so thumbnails are square. At 56 they match the row height.
     */
    val altoDeLaMiniaturaDelCarrusel = 56.dp

    // Alto de la acción principal.
    val altoDeLaAccionPrincipal = 52.dp

    // Margen y aire del panel.
    val margenDelPanel = 16.dp
    val aireDelPanel = 16.dp

    // Alto y aire del pie.
    val altoDelPie = 16.dp
    val aireDelPie = 12.dp

}
