package com.briretix.tallycast.ui.theme

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

val TemaPorDefecto: Tema = Tema.CLARO

/** CompositionLocal del grupo de estado de los indicadores. */
private val LocalEstado = staticCompositionLocalOf { EstadoLivestudio }

/**
 * Eleva el tema según la preferencia elegida.
 *
 *  • Los tokens, el grupo de estado y los colores extra se derivan del tema
 *    resuelto y se exponen por sus propios CompositionLocal.
 */
@Composable
fun LivestudioTheme(
    tema: Tema = TemaPorDefecto,
    content: @Composable () -> Unit
) {
    val esOscuroSegunTema = when (tema) {
        Tema.CLARO -> false                 // siempre el tema claro
        Tema.OSCURO -> true                 // siempre el tema oscuro
        // Re-evaluated on recomposition, so a system dark-mode change switches the tokens and the
        // color scheme together.
        Tema.AUTO -> isSystemInDarkTheme()  // sigue al sistema
    }

    val tokens = if (esOscuroSegunTema) TokensOscuro else TokensClaro

    // Las barras de sistema se alinean al tema elegido. Sólo cambia la
    // apariencia de los íconos del sistema.
    BarrasDelSistema(conIconosOscuros = !esOscuroSegunTema)

    CompositionLocalProvider(
        LocalTokens provides tokens,
        LocalEstado provides estadoDe(tokens),
        LocalLsExtra provides extraDe(tokens)
    ) {
        MaterialTheme(
            colorScheme = if (esOscuroSegunTema) EsquemaOscuro else EsquemaClaro,
            typography = TipografiaLivestudio,
            shapes = FormasLivestudio,
            content = content
        )
    }
}

/**
 * Alinea la apariencia de las barras de sistema con el tema activo. Se ejecuta
 * en un [SideEffect] tras cada recomposición.
 * Sólo modifica el claro/oscuro de los íconos.
 */
@Composable
private fun BarrasDelSistema(conIconosOscuros: Boolean) {
    val vista = LocalView.current
    // With no Activity in the context chain, such as a preview host, the system bars are left
    // untouched.
    val actividad = vista.context.actividad() ?: return
    val ventana = actividad.window ?: return
    val controlador = WindowCompat.getInsetsController(ventana, vista)
    // Applied only after a composition commits, so a discarded composition never changes the
    // window.
    SideEffect {
        // A light appearance means dark icons, so the caller passes true for the light theme.
        controlador.isAppearanceLightStatusBars = conIconosOscuros
        controlador.isAppearanceLightNavigationBars = conIconosOscuros
    }
}

/** Asciende por la cadena de ContextWrapper hasta hallar la Activity (o null). */
private fun Context.actividad(): Activity? {
    var contexto: Context = this
    while (contexto is ContextWrapper) {
        // Activity is itself a ContextWrapper, so it must be checked before unwrapping to its base
        // context.
        if (contexto is Activity) return contexto
        contexto = contexto.baseContext
    }
    // Reached when the chain ends at a context that is not a wrapper.
    return null
}

/* ---------------------------------------------------------------------------
   Accesos
   --------------------------------------------------------------------------- */

/** Grupo de estado del tema en curso. */
val MaterialTheme.estado: ColoresDeEstado
    @Composable
    @ReadOnlyComposable
    get() = LocalEstado.current

/** Tokens completos del tema en curso (superficies, texto, aviso…). */
val MaterialTheme.colores: TokensDelTema
    @Composable
    @ReadOnlyComposable
    get() = LocalTokens.current

/** Colores extra (ok/warn/panel) del tema en curso. */
val MaterialTheme.extra: LsExtra
    @Composable
    @ReadOnlyComposable
    get() = LocalLsExtra.current

/** Acceso al sistema tipográfico. */
val MaterialTheme.tipo: ProveedorDeTipo
    @Composable
    @ReadOnlyComposable
    get() = ProveedorDeTipo
