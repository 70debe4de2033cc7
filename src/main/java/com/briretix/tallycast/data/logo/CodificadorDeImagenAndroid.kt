/*
 * Measures images and re-encodes them as PNG with Android's BitmapFactory. medir reads only the
 * header; aPng decodes a subsampled bitmap, scales it to the exact requested size and compresses
 * it as lossless PNG.
 */
package com.briretix.tallycast.data.logo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.briretix.tallycast.core.MuestreoDeLaImagen
import java.io.ByteArrayOutputStream

/** El [CodificadorDeImagen] con BitmapFactory: decodifica submuestreando y guarda en PNG. */
class CodificadorDeImagenAndroid : CodificadorDeImagen {

    override fun medir(bytes: ByteArray): Pair<Int, Int>? {
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the call's
        // returned bitmap is not used.
        val opciones = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opciones)
        // Non-positive sizes mean the header could not be read.
        return if (opciones.outWidth > 0 && opciones.outHeight > 0) opciones.outWidth to opciones.outHeight else null
    }

    override fun aPng(bytes: ByteArray, ancho: Int, alto: Int): ByteArray? {
        val (anchoOrigen, altoOrigen) = medir(bytes) ?: return null
        // Subsampling first keeps a large photo from filling the memory before it is scaled down.
        val opciones = BitmapFactory.Options().apply {
            inSampleSize = MuestreoDeLaImagen.para(anchoOrigen, altoOrigen, maxOf(ancho, alto))
        }
        val leida = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opciones) ?: return null
        // Scales to exactly ancho × alto with filtering; keeping the aspect ratio is left to the
        // caller.
        val escalada = Bitmap.createScaledBitmap(leida, ancho, alto, true)
        val salida = ByteArrayOutputStream()
        if (!escalada.compress(Bitmap.CompressFormat.PNG, 100, salida)) return null
        return salida.toByteArray()
    }
}
