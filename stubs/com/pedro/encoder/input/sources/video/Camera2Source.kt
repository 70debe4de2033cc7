package com.pedro.encoder.input.sources.video

// Stand-in for RootEncoder's Camera2Source: the back camera. There is no device here, so it
// captures nothing; it keeps a zoom inside a fixed range and offers no stabilisation.

import android.content.Context
import android.util.Range

/** La cámara trasera (la "0"), con su zoom acotado al rango que informa. */
class Camera2Source(@Suppress("UNUSED_PARAMETER") context: Context) : VideoSource() {
    private val rango = Range(1f, 8f)

    @Volatile
    private var zoom = rango.lower

    fun getZoomRange(): Range<Float> = rango

    fun getZoom(): Float = zoom

    fun setZoom(level: Float) {
        zoom = rango.clamp(level)
    }

    fun getCurrentCameraId(): String = "0"

    /** Sin equipo no hay estabilización que encender. */
    fun enableOpticalVideoStabilization(): Boolean = false

    fun enableVideoStabilization(): Boolean = false

    /** Sin equipo no hay fps que ajustar. */
    fun setDynamicFps(@Suppress("UNUSED_PARAMETER") enabled: Boolean) {}
}
