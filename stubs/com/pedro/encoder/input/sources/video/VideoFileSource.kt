package com.pedro.encoder.input.sources.video

// Stand-in for RootEncoder's VideoFileSource: a video file played as the source. It decodes
// nothing; its time (in seconds) runs on the wall clock while the engine uses it.

import android.content.Context
import android.net.Uri

/** Un archivo de video como fuente; [getTime] avanza mientras corre y [moveTo] lo ubica. */
class VideoFileSource(
    @Suppress("UNUSED_PARAMETER") context: Context,
    val uri: Uri,
    @Suppress("UNUSED_PARAMETER") loop: Boolean,
) : VideoSource() {
    private var segundos = 0.0
    private var desdeNs: Long? = null

    @Synchronized
    fun getTime(): Double = segundos + (desdeNs?.let { (System.nanoTime() - it) / 1e9 } ?: 0.0)

    @Synchronized
    fun moveTo(time: Double) {
        segundos = time
        if (desdeNs != null) desdeNs = System.nanoTime()
    }

    @Synchronized
    override fun start() {
        if (desdeNs == null) desdeNs = System.nanoTime()
    }

    @Synchronized
    override fun stop() {
        segundos = getTime()
        desdeNs = null
    }
}
