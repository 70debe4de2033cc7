/*
 * Fills {key} placeholders in overlay text from a map, and lists the keys a template uses.
 */
package com.briretix.tallycast.core

/**
 * Plantillas de texto del overlay: cada `{clave}` se cambia por su valor. Una clave sin valor
 * queda tal cual, a la vista, igual que en [MatchState.resolverTexto].
 */
object OverlayTemplate {

    /** Todo `{texto}` con forma de variable. */
    private val VARIABLE = Regex("\\{(\\w+)\\}")

    /** El texto ya resuelto. */
    data class Resultado(val text: String)

    /**
     * Only word characters inside braces match, so {equipo1} is replaced but {dos palabras} stays;
     * a key missing from the map keeps its braces.
     */
    fun render(plantilla: String, variables: Map<String, String>): Resultado =
        Resultado(VARIABLE.replace(plantilla) { variables[it.groupValues[1]] ?: it.value })

    /** Las claves que nombra la plantilla, sin repetir. */
    fun claves(plantilla: String): Set<String> =
        VARIABLE.findAll(plantilla).mapTo(mutableSetOf()) { it.groupValues[1] }
}
