package com.briretix.tallycast.data

/**
 * Acceso mínimo a archivos por nombre relativo. La implementación decide
 * dónde quedan.
 */
interface AlmacenDeArchivos {
    fun escribir(nombre: String, bytes: ByteArray)
    /**
     * Nullable, so callers must handle names with no stored content.
     */
    fun leer(nombre: String): ByteArray?
    fun existe(nombre: String): Boolean
    fun borrar(nombre: String)
}
