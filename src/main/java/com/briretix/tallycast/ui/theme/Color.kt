package com.briretix.tallycast.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Los colores del escritorio Live Studio y los tokens de los temas claro y oscuro.
 */
private val Hondo = Color(0xFF05070A)
/**
 * Fondo is background, surface and inversePrimary in EsquemaLivestudio.
 */
private val Fondo = Color(0xFF0B0D10)
private val Superficie = Color(0xFF14171C)
/**
 * SuperficieAlta serves as both surfaceVariant and surfaceContainer.
 */
private val SuperficieAlta = Color(0xFF151A22)

/** =onSurfaceVariant (#a9b1be): la tinta apagada. */
private val TextoSuave = Color(0xFFA9B1BE)

/** =outlineVariant: filetes y tiras. */
private val Borde = Color(0x1FFFFFFF)

/** =outline (#5b6472). */
private val BordeFuerte = Color(0xFF5B6472)

/** =surfaceContainerHigh (#1b212c). */
private val SuperficieCercana = Color(0xFF1B212C)

/** =surfaceBright y surfaceContainerHighest (#2a303b). */
private val SuperficieMasCercana = Color(0xFF2A303B)

/** =secondaryContainer (#2f3745). */
private val SuperficieDeLaPastilla = Color(0xFF2F3745)

/** #f2f4f7: la acción primaria. */
private val Accion = Color(0xFFF2F4F7)

/** #e2e5e9: la acción apretada. */
private val AccionApretada = Color(0xFFE2E5E9)

/** =onPrimary (#0b0d10): tinta oscura sobre acción. */
private val SobreAccion = Color(0xFF0B0D10)

/** #f2f4f7: no blanco puro. */
private val Texto = Color(0xFFF2F4F7)

/** =error (#ff4438). */
private val Rojo = Color(0xFFFF4438)

/** =tertiary (#ffb224). */
private val Ambar = Color(0xFFFFB224)

/** #30d977: listo. */
internal val Verde = Color(0xFF30D977)

/**
 * Opaque black, the scrim in every scheme built here.
 */
private val Velo = Color(0xFF000000)

/**
 * El esquema oscuro del escritorio, sobre Fondo y con todo lo demás en Texto.
 */
val EsquemaLivestudio = darkColorScheme(
    primary = Accion,
    onPrimary = SobreAccion,
    primaryContainer = AccionApretada,
    onPrimaryContainer = SobreAccion,
    inversePrimary = Fondo,
    secondary = AccionApretada,
    onSecondary = SobreAccion,
    secondaryContainer = SuperficieDeLaPastilla,
    onSecondaryContainer = Texto,
    tertiary = Ambar,
    onTertiary = SobreAccion,
    tertiaryContainer = Color(0xFF3A2E12),
    onTertiaryContainer = Color(0xFFFFCB66),
    background = Fondo,
    onBackground = Texto,
    surface = Fondo,
    onSurface = Texto,
    surfaceVariant = SuperficieAlta,
    onSurfaceVariant = TextoSuave,
    surfaceTint = Accion,
    inverseSurface = AccionApretada,
    inverseOnSurface = SobreAccion,
    error = Rojo,
    onError = Texto,
    errorContainer = Color(0xFF3A1412),
    onErrorContainer = Color(0xFFFFB4AE),
    outline = BordeFuerte,
    outlineVariant = Borde,
    scrim = Velo,
    surfaceBright = SuperficieMasCercana,
    surfaceContainer = SuperficieAlta,
    surfaceContainerHigh = SuperficieCercana,
    surfaceContainerHighest = SuperficieMasCercana,
    surfaceContainerLow = Superficie,
    surfaceContainerLowest = Hondo,
    surfaceDim = Hondo,
)

/** Los tokens del tema claro. */
val TokensClaro = TokensDelTema(
    Color(0xFFECECE9),
    Color(0xFFF8F8F6),
    Color(0xFFFFFFFF),
    Color(0xFF161616),
    Color(0xFFFFFFFF),
    Color(0xFF2B2B29),
    Color(0xFF4A4A47),
    Color(0xFF6A6965),
    Color(0xFFDCDBD6),
    Color(0xFFBDBCB6),
    Color(0xFFE2E1DC),
    Color(0xFFE0DFDA),
    Color(0xFFEFEFEC),
    Color(0xFFC9C8C2),
    Color(0xFFB3121B),
    Color(0xFF8A4B00),
)

/** Los tokens del tema oscuro. */
val TokensOscuro = TokensDelTema(
    Color(0xFF151614),
    Color(0xFF1D1E1C),
    Color(0xFF272826),
    Color(0xFFEDEDEA),
    Color(0xFF151614),
    Color(0xFFD6D5D0),
    Color(0xFFA9A8A3),
    Color(0xFF8F8E89),
    Color(0xFF30312E),
    Color(0xFF494A46),
    Color(0xFF262725),
    Color(0xFF2C2D2A),
    Color(0xFF222321),
    Color(0xFF3B3C38),
    Color(0xFFF2555A),
    Color(0xFFF0A848),
)

/**
 * Only conectando depends on the tokens. alAireApretado takes the brand red Acento.marca.
 */
fun estadoDe(tokens: TokensDelTema): ColoresDeEstado =
    ColoresDeEstado(Acento.alAire, Acento.marca, tokens.aviso, Verde)

/**
 * ok here is Verde, while estadoDe gives the red Acento.alAire. studioPanel is tarjeta at
 * 0.94 alpha.
 */
fun extraDe(tokens: TokensDelTema): LsExtra = LsExtra(
    ok = Verde,
    warn = tokens.aviso,
    warnText = tokens.aviso,
    studioPanel = tokens.tarjeta.copy(alpha = ALFA_DEL_PANEL),
)

/** El esquema M3 de un juego de tokens, sobre la base clara u oscura. */
private fun esquemaDe(tokens: TokensDelTema, oscuro: Boolean): ColorScheme {
    // Lo más hundido: el propio fondo en oscuro, el resaltado en claro.
    val hundido = if (oscuro) tokens.fondo else tokens.resaltado
    // Any role the copy below leaves unset keeps this base's default.
    val base = if (oscuro) darkColorScheme() else lightColorScheme()
    // surfaceContainerLow, surfaceContainer and surfaceContainerHigh all take tarjeta, so
    // Cromo.pagina and Cromo.pieza come out the same color in these schemes.
    return base.copy(
        primary = tokens.tinta,
        onPrimary = tokens.sobreTinta,
        primaryContainer = tokens.resaltado,
        onPrimaryContainer = tokens.tinta,
        inversePrimary = tokens.sobreTinta,
        secondary = tokens.tinta2,
        onSecondary = tokens.sobreTinta,
        secondaryContainer = tokens.resaltado,
        onSecondaryContainer = tokens.tinta,
        tertiary = tokens.aviso,
        onTertiary = tokens.sobreTinta,
        tertiaryContainer = tokens.resaltado2,
        onTertiaryContainer = tokens.aviso,
        background = tokens.fondo,
        onBackground = tokens.tinta,
        surface = tokens.fondo,
        onSurface = tokens.tinta,
        surfaceVariant = tokens.resaltado2,
        onSurfaceVariant = tokens.atenuado,
        surfaceTint = tokens.tinta,
        inverseSurface = tokens.tinta,
        inverseOnSurface = tokens.sobreTinta,
        error = tokens.rojo,
        onError = tokens.sobreTinta,
        errorContainer = tokens.resaltado2,
        onErrorContainer = tokens.rojo,
        outline = tokens.linea2,
        outlineVariant = tokens.linea,
        scrim = Velo,
        surfaceBright = tokens.elevada,
        surfaceDim = hundido,
        surfaceContainer = tokens.tarjeta,
        surfaceContainerHigh = tokens.tarjeta,
        surfaceContainerHighest = tokens.elevada,
        surfaceContainerLow = tokens.tarjeta,
        surfaceContainerLowest = hundido,
    )
}

/**
 * Top-level vals in this file initialize in order, so this must stay below TokensClaro and
 * TokensOscuro. The flag must match the tokens: it picks the base and whether surfaceDim and
 * surfaceContainerLowest take fondo or resaltado.
 */
val EsquemaClaro = esquemaDe(TokensClaro, false)

/**
 * Dark base, so surfaceDim and surfaceContainerLowest equal fondo and sit no lower than the
 * background.
 */
val EsquemaOscuro = esquemaDe(TokensOscuro, true)

/** El alfa con que se pinta la tarjeta en el extra. */
private const val ALFA_DEL_PANEL = 0.94f

/**
 * Built from TokensClaro, so colors taken from aviso stay the light ones whatever theme is active.
 */
val EstadoLivestudio = estadoDe(TokensClaro)

/**
 * Same as above: borrador and conectando use the light aviso, and caraRepeticion uses the light
 * tarjeta.
 */
val ExtraLivestudio = extraDe(TokensClaro)
