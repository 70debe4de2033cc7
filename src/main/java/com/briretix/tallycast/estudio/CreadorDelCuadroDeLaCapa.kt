package com.briretix.tallycast.estudio

import android.view.View
import com.briretix.tallycast.ui.OverlayViewBinder

/** El creador del cuadro de una capa, a través del binder. */
internal class CreadorDelCuadroDeLaCapa(private val binder: OverlayViewBinder) : () -> View {
    /**
     * Each call goes to the binder; no view is cached here.
     */
    override fun invoke(): View = binder.createCuadroDeLaCapa()
}
