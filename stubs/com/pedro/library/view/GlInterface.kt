/*
 * Renders nothing: it only keeps added filters in order and the preview size, and always reports
 * zero multi-preview surfaces.
 */
package com.pedro.library.view

// Stand-in for RootEncoder's GlInterface: the renderer of a MultiStream. With no OpenGL here it
// draws nothing; it keeps its stack of image filters and the preview resolution, readable back.

import com.pedro.encoder.input.gl.render.filters.`object`.ImageFilterRender
import java.util.concurrent.CopyOnWriteArrayList

/** El render: los filtros que compone encima del cuadro, en el orden en que se agregaron. */
class GlInterface internal constructor() {
    private val filtros = CopyOnWriteArrayList<ImageFilterRender>()

    val filters: List<ImageFilterRender> get() = filtros.toList()

    var previewWidth = 0
        private set
    var previewHeight = 0
        private set

    fun addFilter(filterRender: ImageFilterRender) {
        filtros.add(filterRender)
    }

    fun removeFilter(filterRender: ImageFilterRender) {
        filtros.remove(filterRender)
    }

    fun setPreviewResolution(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
    }

    /** Sin render no hay fallos que avisar. */
    fun setRenderErrorCallback(@Suppress("UNUSED_PARAMETER") callback: RenderErrorCallback) {}

    /** El stand-in no monta previas múltiples. */
    fun getMultiPreviewSurfaceCount(): Int = 0
}
