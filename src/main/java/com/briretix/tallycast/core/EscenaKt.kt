@file:JvmName("EscenaKt")

package com.briretix.tallycast.core

/**
 * Resuelve la placa con las plantillas de [plantillas], las variables del
 * partido y `{local}`/`{visitante}`. Sin `titulo` no hay placa.
 */
fun resolverPlaca(
    partido: MatchState,
    ahoraMs: Long,
    plantillas: PlantillasDePlaca,
): Placa? {
    val titulo = plantillas.titulo ?: return null
    val porDefecto = MatchState()
    // Nombres en blanco -> se usan los de un partido por defecto.
    val variables = partido.variables(ahoraMs) + mapOf(
        "local" to partido.equipo1.ifBlank { porDefecto.equipo1 },
        "visitante" to partido.equipo2.ifBlank { porDefecto.equipo2 },
    )
    return Placa(
        titulo = OverlayTemplate.render(titulo, variables).text,
        detalle = OverlayTemplate.render(plantillas.detalle, variables).text,
    )
}
