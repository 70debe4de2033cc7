package com.pedro.encoder.input.sources.video

// Stand-in for RootEncoder's VideoSource: the base of what feeds video to MultiStream.

/** Una fuente de video; el motor la enciende y la apaga mientras la usa. */
abstract class VideoSource {
    internal open fun start() {}
    internal open fun stop() {}
}
