package com.pedro.encoder.input.sources.audio

// Stand-in for RootEncoder's SilenceAudioSource: an audio source that gives only silence.

/** Audio mudo, para emitir sin micrófono. */
class SilenceAudioSource : AudioSource()
