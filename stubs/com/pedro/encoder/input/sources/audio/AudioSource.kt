package com.pedro.encoder.input.sources.audio

// Stand-in for RootEncoder's AudioSource: the base of what feeds audio to MultiStream.

/** Una fuente de audio; el motor la enciende con el formato que preparó y la apaga. */
abstract class AudioSource {
    internal open fun start(sampleRate: Int, isStereo: Boolean) {}
    internal open fun stop() {}
}
