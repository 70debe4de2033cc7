package com.pedro.library.view

// Stand-in for RootEncoder's RenderErrorCallback: how the renderer reports a failure.

/** Aviso de fallo del render. */
interface RenderErrorCallback {
    fun onRenderError(error: RuntimeException)
}
