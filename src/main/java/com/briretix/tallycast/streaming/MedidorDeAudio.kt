package com.briretix.tallycast.streaming

import com.briretix.tallycast.core.nivelDelAudio
import com.pedro.encoder.input.audio.CustomAudioEffect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mide el nivel del audio que se envía. Se sienta en la cadena de efectos
 * de RootEncoder sin tocar la salida: el bloque de audio sigue tal cual.
 * La publicación va por un StateFlow con caída propia: cuando llega
 * silencio, el valor baja de a poco.
 */
class MedidorDeAudio(
    private val reloj: () -> Long = { System.currentTimeMillis() },
) : CustomAudioEffect() {

    private val publicado = MutableStateFlow(0f)
    val nivel: StateFlow<Float> = publicado.asStateFlow()

    @Volatile
    private var silenciado = false

    // Con el micro mudo el nivel publicado queda en cero, no al nivel real.
    fun silenciar(silenciado: Boolean) {
        this.silenciado = silenciado
        if (silenciado) apagar()
    }

    /** Vuelve a medir desde cero. */
    fun apagar() {
        // ultimoMs is kept, so after a reset the next publication still waits out the current
        // interval.
        ultimoNivel = 0f
        picoDelIntervalo = 0f
        publicado.value = 0f
    }

    override fun process(pcmBuffer: ByteArray): ByteArray {
        // A muted block goes through the same interval and decay as real audio, and the level is
        // measured only when unmuted.
        publicar(if (silenciado) 0f else nivelDelAudio(pcmBuffer), reloj())
        return pcmBuffer
    }

    private var ultimoMs = 0L
    private var picoDelIntervalo = 0f
    private var hayPublicacion = false
    private var ultimoNivel = 0f

    private fun publicar(bloque: Float, ahoraMs: Long) {
        // El pico del intervalo no se pierde entre publicación y
        // publicación: un golpe corto entra aunque caiga entre dos.
        picoDelIntervalo = maxOf(picoDelIntervalo, bloque)
        // The first block always publishes. Blocks arriving less than 100 ms later only raise the
        // interval peak.
        if (hayPublicacion && ahoraMs - ultimoMs < INTERVALO_MS) return
        val medido = picoDelIntervalo
        picoDelIntervalo = 0f
        hayPublicacion = true
        ultimoMs = ahoraMs
        // Subida instantánea, caída suave para que la aguja lea.
        val nuevo = if (medido >= ultimoNivel) medido else maxOf(medido, ultimoNivel - CAIDA_MAXIMA)
        ultimoNivel = nuevo
        publicado.value = nuevo
    }

    companion object {
        const val INTERVALO_MS = 100L // mínimo entre publicaciones
        const val CAIDA_MAXIMA = 0.15f // por publicación cuando baja el nivel
    }
}
