package com.pedro.encoder.input.audio

// Stand-in for RootEncoder's CustomAudioEffect: a tap on the 16-bit PCM an audio source produces.

/** Efecto de audio: recibe cada bloque PCM de la fuente y devuelve el que sigue. */
abstract class CustomAudioEffect {
    abstract fun process(pcmBuffer: ByteArray): ByteArray
}
