package com.briretix.tallycast.streaming

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Programador real sobre un hilo único (scheduled executor single-thread,
 * con el nombre dado para distinguirlo en un volcado).
 *
 * También expone el dispatcher del mismo hilo (ver [despachador]) para poder
 * *correr trabajo*, no sólo programarlo.
 */
class ProgramadorDeHilos(nombre: String) : Programador {

    /**
     * The daemon thread does not hold the process open. Being single, it runs scheduled actions
     * and despachador work one at a time.
     */
    private val hilo = Executors.newSingleThreadScheduledExecutor { tarea ->
        Thread(tarea, nombre).apply { isDaemon = true }
    }

    private val programadas = mutableListOf<ScheduledFuture<*>>()

    /**
     * Mismo hilo que el programador, expuesto como CoroutineDispatcher para
     * correr trabajo con `withContext(...)` o `launch { ... }`.
     */
    val despachador: CoroutineDispatcher = hilo.asCoroutineDispatcher()

    @Synchronized
    override fun en(demoraMs: Long, accion: () -> Unit) {
        // Finished futures are dropped here so the list does not grow with every call.
        programadas.removeAll { it.isDone }
        // Un fallo al programar o al correr la acción no se propaga.
        runCatching {
            programadas.add(
                hilo.schedule(Runnable { runCatching { accion() } }, demoraMs, TimeUnit.MILLISECONDS)
            )
        }
    }

    @Synchronized
    override fun cancelarTodo() {
        // false lets an action that is already running finish. Only pending ones are dropped.
        programadas.forEach { runCatching { it.cancel(false) } }
        programadas.clear()
    }
}
