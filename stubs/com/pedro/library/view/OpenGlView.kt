package com.pedro.library.view

// Stand-in for RootEncoder's OpenGlView: the preview surface. Nothing draws into it here; it is a
// plain SurfaceView.

import android.content.Context
import android.view.SurfaceView

/** La vista donde el motor muestra la previa. */
class OpenGlView(context: Context) : SurfaceView(context)
