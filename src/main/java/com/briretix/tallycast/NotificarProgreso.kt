/*
 * Passes the percentage unchanged to the given progress callback, synchronously.
 */
package com.briretix.tallycast

internal suspend fun notificarProgreso(
    onProgreso: (Int) -> Unit,
    pct: Int,
) = onProgreso(pct)
