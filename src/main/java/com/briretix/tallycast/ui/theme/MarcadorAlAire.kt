package com.briretix.tallycast.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Cotas del marcador al aire. Los medidores de tamaño son **múltiplos de la
 * letra** ([LETRA]) y se expresan como `2f.em()` o `0.25f.em()`; solo
 * [margenDelCuadro] se escribe en dp directos.
 */
object MarcadorAlAire {

    /** La letra, en dp. Las cotas del marcador derivan de ella. */
    const val LETRA: Float = 15f

    // =====================================================================
    // Funciones de medida contra la letra.
    // =====================================================================

    /** Un múltiplo de la letra, en dp. */
    private fun Float.em(): Dp = (this * LETRA).dp

    /** Un múltiplo de la letra convertido a `sp`: el tamaño de una fuente. */
    private fun Float.emTexto(): TextUnit = (this * LETRA).sp

    // ---- Tablero: dónde cae cada cosa antes de aplicar la escala visual ----

    /** Tablero virtual con el que se calcula la posición antes de escalar. */
    const val anchoDelTablero: Float = 640f

    /** Alto de un renglón de los equipos. */
    val altoCelda: Dp = 2f.em()

    /** Alto de una fila comprimida. */
    val altoRenglonCompacto: Dp = 1.55f.em()

    /** Alto de la fila de la esquina. */
    val altoFilaEsquina: Dp = 1.6f.em()

    /** Alto de la fila del reloj en la esquina. */
    val altoFilaTiempoEsquina: Dp = 1.15f.em()

    /** Margen interno de cada celda. */
    val rellenoCelda: Dp = 0.55f.em()

    /** Aire entre el escudo y el texto. */
    val separacionEscudo: Dp = 0.3f.em()

    /** Lado del escudo. */
    val ladoEscudo: Dp = 1.1f.em()

    /** Ancho reservado para un escudo. */
    val anchoEscudo: Dp = 0.9428572f.em()

    /** Columna del nombre. */
    val anchoNombre: Dp = 8f.em()

    /** Columna de la cifra principal. */
    val anchoResultado: Dp = 1.3f.em()

    /** Ancho del separador. */
    val separadorAncho: Dp = 0.4f.em()

    /** Alto del separador. */
    val separadorAlto: Dp = 0.13333334f.em()

    /** Barra con el color del equipo. */
    val barraDeColor: Dp = 0.33f.em()

    /** Barra de color en su variante compacta. */
    val barraDeColorCompacto: Dp = 0.3f.em()

    /** Relleno lateral de los textos. */
    val rellenoDelLado: Dp = 0.6f.em()

    /** Radio de las esquinas del tablero. */
    val radio: Dp = 0.25f.em()

    /** Anchos del módulo de béisbol. */
    const val ANCHO_BASES_DEL_BEISBOL: Float = 2.4f
    /**
     * These widths are stored as plain Float, not Dp, so they are not converted here. The caller
     * decides the unit, unlike the `em()` measures above.
     */
    const val ANCHO_ENTRADA_DEL_BEISBOL: Float = 1.5f
    const val ANCHO_CUENTA_DEL_BEISBOL: Float = 1.8f

    // ---- Diamante de béisbol, calculado en su rectángulo virtual propio ----

    /** Fracción de ancho del diamante. */
    const val fraccionAncho: Float = 0.96f

    /** Alto del diamante. */
    const val ALTO_DEL_DIAMANTE: Float = 1.25f

    /**
     * These are plain fractions of the diamond's own virtual rectangle. They do not go through
     * `em()`, so changing LETRA does not move them.
     */
    const val TRAZO_DE_LA_BASE: Float = 0.9f
    const val PUNTO_DE_OUT: Float = 0.38f
    const val AIRE_ENTRE_DATOS: Float = 0.45f
    const val AIRE_ENTRE_DATOS_COMPACTO: Float = 0.2f
    const val SEPARACION_DE_OUTS: Float = 0.15f

    // Altura del renglón igual al tamaño de la letra.

    val nombre: TextStyle = TextStyle(
        fontSize = 1f.emTexto(), fontWeight = FontWeight.ExtraBold, fontFamily = FamiliaAncho75,
        lineHeight = 1f.emTexto()
    )

    // Cifras tabulares con el renglón igual al tamaño.

    private fun numero(
        sobreLetra: Float, pesoGrueso: FontWeight = FontWeight.Black
    ) = TextStyle(
        fontSize = (sobreLetra * LETRA).sp, fontWeight = pesoGrueso, fontFamily = FamiliaAncho75,
        fontFeatureSettings = "tnum", lineHeight = (sobreLetra * LETRA).sp
    )

    /**
     * `numero` sets lineHeight equal to fontSize and turns on tabular figures, so digits keep a
     * fixed width as they change. For example, 1f × 15 = 15 sp. `resultado` and `cuenta` have
     * identical styles.
     */
    val resultado: TextStyle = numero(1f)
    /**
     * 0.87 × 15 = 13.05 sp.
     */
    val ladoBarra: TextStyle = numero(0.87f, FontWeight.ExtraBold)
    /**
     * 0.8 × 15 = 12 sp.
     */
    val ladoCompacto: TextStyle = numero(0.8f, FontWeight.ExtraBold)
    /**
     * 0.75 × 15 = 11.25 sp.
     */
    val ladoEsquina: TextStyle = numero(0.75f, FontWeight.ExtraBold)
    val cuenta: TextStyle = numero(1f)

    // ===========================================================================
    // 2. COTAS EN DP DIRECTOS
    // ===========================================================================
    //
    // Margen del cuadro, que no se deriva de la letra.
    val margenDelCuadro = 24.dp

    // ===========================================================================
    // 3. COLORES DEL MARCADOR AL AIRE
    // ===========================================================================
    val fondoBarra = Color(0xFF161616)

    /** Fondo de la cifra de cada equipo. */
    val fondoResultado = Color(0xFFFFFFFF)
    /**
     * This is the same value as fondoBarra, so the digit matches the bar. Here it sits on the
     * white fondoResultado.
     */
    val colorResultado = Color(0xFF161616)

    val separadorDelResultado = Color(0xFF9A9994)

    /** División entre celdas del marcador compacto. */
    val divisorDelCompacto = Color(0xFFC4C3BE)

    val fondoTiempo = Color(0xFF2B2B29)

    /** Color del reloj. */
    val colorTiempo = Color(0xFFFFFFFF)
    /**
     * The alpha 0xBF is 191/255, about 75% opacity over white.
     */
    val colorPeriodo = Color(0xBFFFFFFF)
    val baseOcupada = Color(0xFFF5C400)
    val baseVacia = Color(0xFFFFFFFF)
    val colorDelOut = Color(0xFFFFFFFF)
    val colorDelOutHecho = Color(0xFFB3121B)
    /**
     * The alpha 0xB3 is 179/255, about 70% opacity over white.
     */
    val glifoSobreLaBarra = Color(0xB3FFFFFF)
}
