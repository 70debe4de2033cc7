package com.briretix.tallycast.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.Orientacion

object DibujoDeLaEscena {
    /**
     * El cuadro armado como `Bitmap`, dibujado con [dibujarLaEscena]. La orientación
     * la decide la forma del cuadro: si es al menos tan ancho como alto, horizontal.
     */
    fun bitmap(
        contexto: Context,
        escena: Escena,
        datos: DatosDeLaEscena,
        ancho: Int,
        alto: Int,
    ): Bitmap {
        // createBitmap rejects zero or negative sizes, so an empty frame still yields a 1×1
        // bitmap.
        val w = ancho.coerceAtLeast(1)
        val h = alto.coerceAtLeast(1)
        // A square frame counts as horizontal.
        val orientacion = if (w >= h) Orientacion.HORIZONTAL else Orientacion.VERTICAL
        val medios = MediosDelCarrusel.enLaApp(contexto.filesDir)
        // Las imágenes de la escena al tamaño del cuadro; las que no se leen se saltan.
        val mapaDeImagenes: Map<String, ImageBitmap> =
            nombresDeLosMedios(escena, orientacion)
                .mapNotNull { nombre -> medios.decodificar(nombre, w, h)?.let { nombre to it.asImageBitmap() } }
                .toMap()
        // Density(1f) makes one unit of measured text one pixel of the bitmap, the same density
        // used for drawing.
        val medidor = TextMeasurer(
            createFontFamilyResolver(contexto),
            Density(1f),
            LayoutDirection.Ltr,
        )
        // ARGB_8888 keeps the alpha channel, so areas the scene leaves undrawn stay transparent.
        val salida = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Los parámetros del CanvasDrawScope se apuntan al bitmap mientras se dibuja
        // y después se dejan como estaban (draw los repone al terminar).
        val pintor = androidx.compose.ui.graphics.drawscope.CanvasDrawScope()
        val densidad = Density(1f)
        val direccion = LayoutDirection.Ltr
        val lienzo = Canvas(android.graphics.Canvas(salida))
        val tamano = Size(w.toFloat(), h.toFloat())
        pintor.draw(densidad, direccion, lienzo, tamano) {
            // The save/restore pair undoes any transform or clip the scene leaves on the canvas.
            lienzo.save()
            dibujarLaEscena(escena, orientacion, datos, mapaDeImagenes, medidor)
            lienzo.restore()
        }
        return salida
    }
}
