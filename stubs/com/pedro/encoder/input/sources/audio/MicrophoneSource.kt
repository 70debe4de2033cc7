package com.pedro.encoder.input.sources.audio

// Stand-in for RootEncoder's MicrophoneSource. There is no device here: while the engine runs, a
// background thread makes a low 16-bit PCM tone (zeros when muted) and hands each block to the
// audio effect.

import com.pedro.encoder.input.audio.CustomAudioEffect
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.sin

/** El micrófono: bloques PCM de 16 bits cada [BLOQUE_MS], pasados por el efecto de audio. */
class MicrophoneSource(@Suppress("UNUSED_PARAMETER") audioSource: Int) : AudioSource() {
    @Volatile
    private var efecto: CustomAudioEffect? = null

    @Volatile
    private var mudo = false

    @Volatile
    private var hilo: Thread? = null

    fun setAudioEffect(effect: CustomAudioEffect) {
        efecto = effect
    }

    fun mute() {
        mudo = true
    }

    fun unMute() {
        mudo = false
    }

    @Synchronized
    override fun start(sampleRate: Int, isStereo: Boolean) {
        if (hilo != null) return
        hilo = thread(isDaemon = true, name = "microfono") { producir(sampleRate, if (isStereo) 2 else 1) }
    }

    @Synchronized
    override fun stop() {
        hilo?.interrupt()
        hilo = null
    }

    private fun producir(sampleRate: Int, canales: Int) {
        val muestras = sampleRate * BLOQUE_MS / 1000
        var fase = 0L
        while (hilo === Thread.currentThread()) {
            val pcm = ByteArray(muestras * canales * 2)
            if (!mudo) {
                for (i in 0 until muestras) {
                    val valor = (AMPLITUD * sin(2 * PI * TONO_HZ * (fase + i) / sampleRate)).toInt()
                    for (c in 0 until canales) {
                        val j = (i * canales + c) * 2
                        pcm[j] = valor.toByte()
                        pcm[j + 1] = (valor shr 8).toByte()
                    }
                }
            }
            fase += muestras
            // The returned block is dropped, whereas the library encodes what the effect returns.
            efecto?.process(pcm)
            try {
                Thread.sleep(BLOQUE_MS.toLong())
            } catch (_: InterruptedException) {
                return
            }
        }
    }

    private companion object {
        const val BLOQUE_MS = 20
        const val TONO_HZ = 440.0
        const val AMPLITUD = 300.0
    }
}
