/*
 * Holds a role's relative place for each orientation; en picks the horizontal or the vertical one.
 */
package com.briretix.tallycast.core

/** El lugar de un rol en cada orientación. */
data class ParDeLugares(val vertical: LugarRelativo, val horizontal: LugarRelativo) {
    fun en(orientacion: Orientacion): LugarRelativo =
        if (orientacion.esHorizontal) horizontal else vertical
}
