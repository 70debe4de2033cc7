package com.briretix.tallycast.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.briretix.tallycast.core.Carrusel
import com.briretix.tallycast.core.ColorDeTexto
import com.briretix.tallycast.core.Deporte
import com.briretix.tallycast.core.ElementoDeLaCapa
import com.briretix.tallycast.core.Equipos
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.Fondo
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.MatchState
import com.briretix.tallycast.core.OverlayTemplate
import com.briretix.tallycast.core.Texto
import com.briretix.tallycast.data.Equipo

/** Claves de texto que, si aparecen, hacen que la escena muestre el resultado. */
private val CLAVES_DEL_RESULTADO = setOf("marcador", "marcador_local", "marcador_visitante")

/**
 * Resuelve la [EscenaAlAire] que se manda al overlay, dicta qué claves rellena la capa y
 * recorta el diccionario de variables a lo que realmente se dibuja.
 */
fun escenaEmitidaDe(
    escena: Escena,
    partido: MatchState?,
    equipos: EquiposDelPartido,
    cargarLogo: (String?) -> Bitmap?,
    ahoraMs: Long = 0L,
    recortarAlDibujo: Boolean = true,
    /** Slide de los carruseles. Solo se aplica si se recorta al dibujo y hay algún carrusel. */
    indiceDelCarrusel: Int = 0,
    /** Color por defecto de los equipos. */
    colorDeEquipo: (Equipo) -> Int? = { it.colorAsignado },
): EscenaAlAire {
    // Nombres y logos: el nombre de la biblioteca si no está en blanco; si no, el del partido.
    val local = equipoDe(cargarLogo, colorDeEquipo, partido?.equipo1, equipos.local)
    val visitante = equipoDe(cargarLogo, colorDeEquipo, partido?.equipo2, equipos.visitante)

    // Hidden layers and those with opacity 0 or below count as absent, so they add no keys and
    // turn on neither the result nor the teams.
    val capas = escena.capas.values.flatten().filter { it.visible && it.opacidad > 0f }
    // Qué muestra en realidad la escena: decide qué variables se mandan y si se pintan
    // el resultado y los equipos.
    val textos = capas.filterIsInstance<Texto>()
    // The keys go into a set, so a key repeated across several texts counts once.
    val claves = textos.flatMapTo(mutableSetOf()) { OverlayTemplate.claves(it.texto) }
    val hayMarcador = capas.any { it is Marcador }
    val hayEquipos = capas.any { it is Equipos }
    val hayResultadoEnEquipos = capas.any { it is Equipos && it.resultado }
    // True when a marker, a teams layer with its result on, or a text using a score key is drawn.
    // The score string also needs a match.
    val muestraResultado = hayMarcador || hayResultadoEnEquipos ||
        claves.any { it in CLAVES_DEL_RESULTADO }
    // A marker always needs the teams, as do a teams background and any text painted in a team
    // colour.
    val muestraEquipos = hayEquipos || hayMarcador ||
        escena.fondo is Fondo.Equipos ||
        textos.any { it.color == ColorDeTexto.COLOR_LOCAL || it.color == ColorDeTexto.COLOR_VISITANTE }
    // Las claves de los textos, más las de los elementos-marcador y de equipos.
    if (hayMarcador) claves += MatchState.VARIABLES
    if (hayEquipos) { claves += "local"; claves += "visitante"; if (hayResultadoEnEquipos) claves += CLAVES_DEL_RESULTADO }

    // With no match there are no variables, so trimming keeps nothing.
    val todas = partido?.variables(ahoraMs) ?: emptyMap()
    // Sin recortar, se mandan todas las variables del partido.
    val variables = if (recortarAlDibujo) todas.filterKeys { it in claves } else todas
    // This is built from the trimmed map, so when trimming only the drawn keys reach the marker
    // data.
    val datos = DatosMarcador.de(variables)

    // Si ninguna capa muestra equipos, la capa no los pinta.
    val localVisible = if (recortarAlDibujo && !muestraEquipos) {
        // Both sides become empty teams, so no name, logo or colour is sent when nothing draws
        // them.
        EquipoDeLaEscena()
    } else {
        local
    }
    val visitanteVisible = if (recortarAlDibujo && !muestraEquipos) {
        EquipoDeLaEscena()
    } else {
        visitante
    }

    return EscenaAlAire(
        EscenaEmitida.ESCENA,
        localVisible,
        visitanteVisible,
        if (muestraResultado && partido != null) {
            "${partido.marcador1} – ${partido.marcador2}"
        } else {
            ""
        },
        // Con cámara, la escena no se manda.
        if (escena.conCamara) null else escena,
        DatosDeLaEscena(
            datos,
            EquiposDelMarcador(localVisible.alAire(), visitanteVisible.alAire()),
            variables,
            // El deporte del partido o, si no hay, el de por defecto.
            partido?.deporte ?: Deporte.porDefecto,
            // El slide del carrusel: solo si se recorta al dibujo y hay algún carrusel.
            if (recortarAlDibujo && capas.any { it is Carrusel }) indiceDelCarrusel else 0,
        ),
    )
}

/**
 * Un equipo para pintar: el nombre (el de la biblioteca si no está en blanco, o el del
 * partido), el nombre corto, el logo y el color.
 */
private fun equipoDe(
    cargarLogo: (String?) -> Bitmap?,
    colorDeEquipo: (Equipo) -> Int?,
    nombreDelPartido: String?,
    deLaBiblioteca: Equipo?,
): EquipoDeLaEscena = EquipoDeLaEscena(
        nombre = deLaBiblioteca?.nombre?.takeIf { it.isNotBlank() } ?: nombreDelPartido.orEmpty(),
        nombreCorto = deLaBiblioteca?.nombreCorto.orEmpty(),
        escudo = cargarLogo(deLaBiblioteca?.logo),
        // Del equipo guardado si lo hay; si no, sin color.
        color = deLaBiblioteca?.let(colorDeEquipo),
    )

/**
 * Arma las vistas de la capa de overlays del estudio: cada cuadro de una capa es una imagen que
 * llena la capa entera.
 */
class OverlayViewBinder(private val contexto: Context) {
    fun createCuadroDeLaCapa(): View = ImageView(contexto).apply {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.FIT_XY
    }
}
