/*
 * Declares the storage the account flow relies on: the connected account per platform, at most one
 * pending browser connection, and the service settings, which are read fresh on each call.
 */
package com.briretix.tallycast.core.auth

import com.briretix.tallycast.core.Plataforma

/** Donde quedan las cuentas conectadas, la conexión pendiente y los ajustes de los servicios. */
interface AlmacenDeCuenta {
    fun leerTodas(): Map<Plataforma, CuentaConectada>

    fun guardar(cuenta: CuentaConectada)

    fun borrar(plataforma: Plataforma)

    fun pendiente(): PendienteDeCuenta?

    /** null la borra. */
    fun guardarPendiente(pendiente: PendienteDeCuenta?)

    fun servicios(): ServiciosDeLasPlataformas
}
