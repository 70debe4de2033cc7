package com.briretix.tallycast.ui.biblioteca.equipos

/**
 * Nombre corto del equipo, en mayúsculas y de hasta [LARGO_MAXIMO] caracteres.
 */
internal object NombreCorto {

    /** Largo máximo del nombre corto. */
    const val LARGO_MAXIMO = 4

    /**
     * This is one fewer than LARGO_MAXIMO, so the proposal leaves room for a fourth typed letter.
     * For example, "Real Madrid" gives "REA", and a name with no letters gives an empty string.
     */
    private const val LETRAS_AUTOMATICAS = 3

    /** Todo lo que no es una letra. */
    private val NO_SON_LETRAS = Regex("[^\\p{L}]")

    /**
     * El nombre corto que se propone con las primeras letras del nombre del
     * equipo, en mayúsculas.
     */
    fun autocompletar(nombre: String): String =
        nombre.replace(NO_SON_LETRAS, "")
            .take(LETRAS_AUTOMATICAS)
            .uppercase()

    /**
     * A mayúsculas y recortado a [LARGO_MAXIMO] caracteres.
     */
    fun normalizar(texto: String): String =
        texto.uppercase().take(LARGO_MAXIMO)
}
