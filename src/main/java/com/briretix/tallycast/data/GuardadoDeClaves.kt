package com.briretix.tallycast.data

/**
 * El pequeño guardado clave a clave.
 */
interface GuardadoDeClaves {
    /**
     * Null means the key holds nothing. LimpiezaDeDatosViejos reads its mark this way.
     */
    fun leer(clave: String): String?
    fun escribir(clave: String, valor: String)
    fun borrar(clave: String)

    /** Todas las claves guardadas. */
    fun claves(): Set<String>
}
