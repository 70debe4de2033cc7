/*
 * Hosts the Compose controls in a ComposeView stacked over the camera preview inside the root
 * FrameLayout. montar creates and adds the view with the chosen app theme, and soltar disposes its
 * composition and removes it. Both are guarded by vista, so either may be called repeatedly.
 */
package com.briretix.tallycast.ui.estudio

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.briretix.tallycast.data.temaElegido
import com.briretix.tallycast.ui.theme.LivestudioTheme
import com.pedro.library.view.OpenGlView

/**
 * La capa de controles de Compose sobre la previa de la cámara: una vista de Compose que ocupa
 * toda la [raiz], por encima de la [previa] y de la capa de overlays, con el [contenido] en el
 * tema de la app.
 */
class CapaComposeSobreLaPrevia(
    private val raiz: FrameLayout,
    @Suppress("unused") private val previa: OpenGlView,
    private val contenido: @Composable () -> Unit,
) {
    /**
     * This holds a view exactly while the layer is attached to the root.
     */
    private var vista: ComposeView? = null

    /** Pone la capa encima de todo lo que ya tiene la raíz. Una segunda llamada no hace nada. */
    fun montar() {
        if (vista != null) return
        val capa = ComposeView(raiz.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            setContent { LivestudioTheme(temaElegido()) { contenido() } }
        }
        // Added last, so it draws above the preview and the overlay layer added before it.
        raiz.addView(capa)
        vista = capa
    }

    /** Quita la capa de la raíz y suelta su composición. */
    fun soltar() {
        val capa = vista ?: return
        // The field is cleared first, so a second soltar returns at once. The composition is
        // disposed before the view leaves the root.
        vista = null
        capa.disposeComposition()
        raiz.removeView(capa)
    }
}
