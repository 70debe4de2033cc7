package com.briretix.tallycast.streaming

/**
 * Despacho de demoras: una acción después de unos milisegundos. Es la
 * costura que permite probar los temporizadores sin dormirse.
 */
interface Programador {

    /** Corre [accion] después de [demoraMs] milisegundos. */
    fun en(demoraMs: Long, accion: () -> Unit)

    /** Cancela todas las demoras pendientes. */
    fun cancelarTodo()
}
