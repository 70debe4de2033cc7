package com.briretix.tallycast.data

/**
 * Borra los datos guardados con el modelo anterior.
 *
 * Se hace una sola vez: al terminar deja una marca y, si la marca ya está,
 * no toca nada.
 */
class LimpiezaDeDatosViejos(private val guardado: GuardadoDeClaves) {

    /** @return verdadero si esta corrida fue la que limpió. */
    fun limpiar(): Boolean {
        // Any non-null value counts as the mark, not only "1".
        if (guardado.leer(CLAVE_MARCA) != null) return false
        // Las claves sueltas conocidas.
        CLAVES.forEach(guardado::borrar)
        // Y toda clave que empiece con alguno de los prefijos viejos.
        guardado.claves()
            .filter { clave -> PREFIJOS.any(clave::startsWith) }
            .forEach(guardado::borrar)
        // Written last, so a run cut off earlier repeats the whole cleanup next time.
        guardado.escribir(CLAVE_MARCA, "1")
        return true
    }

    companion object {
        const val CLAVE_MARCA = "datos_viejos_borrados"
        private const val PREFIJO_CAPA = "capa-"
        private const val PREFIJO_MARCADOR = "marcador_estilo"
        /**
         * Plain startsWith, so any later key beginning with "capa-" or "marcador_estilo" is also
         * erased on the first run.
         */
        private val PREFIJOS = listOf(
            PREFIJO_CAPA,
            PREFIJO_MARCADOR,
        )
        private val CLAVES = listOf(
            "biblioteca_ligas_v2",
            "biblioteca_ligas",
            "biblioteca_partido",
            "biblioteca_migracion_destinos",
            "biblioteca_migracion_rediseno",
            "overlay_state",
            "escena",
        )
    }
}
