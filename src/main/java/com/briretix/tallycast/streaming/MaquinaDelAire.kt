/*
 * Plays clip sections on air one after another and then returns to the camera. A turn counter
 * makes timer steps left from an earlier emission do nothing. The public calls and siguiente are
 * synchronized, so a scheduled step and a new emitir never interleave.
 */
package com.briretix.tallycast.streaming

/**
 * Lo que sale al aire: la cámara o los tramos de un clip, uno tras otro. Cada tramo se pone en
 * el [motor] y, pasado su largo, el [programador] pone el siguiente; después del último vuelve
 * la cámara.
 */
class MaquinaDelAire(
    private val motor: MotorDeFuentes,
    private val programador: Programador,
) {
    @Volatile
    var fuente: FuenteDelAire = FuenteDelAire.CAMARA
        private set

    /** Sube con cada cambio del aire: un paso programado de antes ya no pone nada. */
    private var vuelta = 0

    /** Pone los [tramos] al aire; devuelve si el primero entró. */
    @Synchronized
    fun emitir(tramos: List<Tramo>): Boolean {
        // Clears any earlier chain first, even when tramos is empty.
        cancelar()
        if (tramos.isEmpty()) return false
        // Only a failure of the first section shows here; later sections fail inside siguiente,
        // which brings back the camera.
        if (poner(tramos, 0)) return true
        // A clip that was already on air has lost its chain, so the camera comes back.
        volverAlVivo()
        return false
    }

    /** Corta el clip y vuelve la cámara. */
    @Synchronized
    fun volverAlVivo() {
        cancelar()
        // Already on camera, so there is nothing to switch, but pending steps were still
        // cancelled.
        if (fuente == FuenteDelAire.CAMARA) return
        // A failure is reported, but fuente still becomes CAMARA.
        runCatching { motor.ponerCamara() }
            .onFailure { motor.informarFallo("aire: no pude volver a la camara (${it.message})") }
        fuente = FuenteDelAire.CAMARA
    }

    /** El motor se desarma: se olvida el clip sin tocarlo. */
    @Synchronized
    fun olvidarElAire() {
        cancelar()
        fuente = FuenteDelAire.CAMARA
    }

    private fun poner(tramos: List<Tramo>, indice: Int): Boolean {
        val tramo = tramos[indice]
        try {
            motor.ponerArchivo(tramo.ruta, tramo.desdeMs)
        } catch (t: Throwable) {
            motor.informarFallo("aire: no pude poner ${tramo.ruta} (${t.message})")
            return false
        }
        fuente = FuenteDelAire.CLIP
        // Captures the current turn; the step acts only if nothing has changed the air since.
        val mia = vuelta
        programador.en(tramo.largoMs) { siguiente(tramos, indice + 1, mia) }
        return true
    }

    private fun cancelar() {
        // Raising the counter voids even a step that is already waiting for the lock.
        vuelta++
        programador.cancelarTodo()
    }

    @Synchronized
    private fun siguiente(tramos: List<Tramo>, indice: Int, mia: Int) {
        if (mia != vuelta) return
        // After the last section, or when a section fails to start, the camera comes back.
        if (indice < tramos.size && poner(tramos, indice)) return
        volverAlVivo()
    }
}
