/*
 * Measures replay frame rates in windows. arrancar opens a window, cuadroDecodificado adds decoded
 * frames, cuadrosCodificados stores the engine's latest fps, and muestra turns the count into a
 * per-second rate and opens the next window.
 */
package com.briretix.tallycast.streaming

/**
 * Cuenta los cuadros de la repetición al aire: los decodificados del archivo se suman entre
 * muestra y muestra, y de los codificados vale el último fps que informó el motor.
 */
class ContadoresDeLaRepeticion(private val reloj: () -> Long) {

    /** Los cuadros por segundo de la última ventana; null mientras el motor no informó fps. */
    data class Muestra(val decodificadosPorSegundo: Int, val codificadosPorSegundo: Int?)

    /**
     * Null until arrancar is called; while it is null, muestra returns null.
     */
    private var desdeMs: Long? = null
    private var decodificados = 0

    /**
     * Written without the lock, so it is volatile to keep the newest fps visible to muestra.
     */
    @Volatile
    private var codificados: Int? = null

    /** Empieza una ventana nueva, sin cuadros contados. */
    @Synchronized
    fun arrancar() {
        desdeMs = reloj()
        decodificados = 0
        codificados = null
    }

    /** El fps que informó el motor. */
    fun cuadrosCodificados(fps: Int) {
        codificados = fps
    }

    @Synchronized
    fun cuadroDecodificado(cuadros: Int) {
        decodificados += cuadros
    }

    /** Cierra la ventana y devuelve sus tasas; null si no arrancó o si no pasó tiempo. */
    @Synchronized
    fun muestra(): Muestra? {
        val desde = desdeMs ?: return null
        val ahora = reloj()
        val transcurrido = ahora - desde
        // A zero or negative span gives no sample, which also avoids dividing by zero.
        if (transcurrido <= 0) return null
        // 45 frames over 1500 ms give 30 per second.
        val muestra = Muestra((decodificados * 1000L / transcurrido).toInt(), codificados)
        // The next window starts exactly at this sample's time, so windows neither overlap nor
        // leave gaps.
        desdeMs = ahora
        decodificados = 0
        return muestra
    }
}
