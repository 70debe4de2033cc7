package com.pedro.encoder.input.gl.render.filters.`object`

// Stand-in for RootEncoder's ImageFilterRender: an image overlay; with no renderer it only keeps
// what it is given (image, position, scale and alpha), readable back.

import android.graphics.Bitmap
import com.pedro.encoder.utils.gl.TranslateTo

/** Una imagen encima del cuadro; la posición y la escala van en porcentaje del cuadro. */
class ImageFilterRender {
    var image: Bitmap? = null
        private set
    var alpha: Float = 1f
        private set
    var scaleX: Float? = null
        private set
    var scaleY: Float? = null
        private set
    var positionX: Float? = null
        private set
    var positionY: Float? = null
        private set

    /** La posición fija, si se dio una en vez de coordenadas. */
    var translateTo: TranslateTo? = null
        private set

    fun setImage(image: Bitmap) {
        this.image = image
    }

    fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    fun setScale(scaleX: Float, scaleY: Float) {
        this.scaleX = scaleX
        this.scaleY = scaleY
    }

    fun setPosition(x: Float, y: Float) {
        positionX = x
        positionY = y
        translateTo = null
    }

    fun setPosition(positionTo: TranslateTo) {
        translateTo = positionTo
        positionX = null
        positionY = null
    }
}
