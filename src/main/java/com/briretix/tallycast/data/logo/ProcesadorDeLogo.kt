/*
 * Checks a logo image and shrinks it through a CodificadorDeImagen before it is stored.
 */
package com.briretix.tallycast.data.logo

import kotlin.math.roundToInt

/**
 * Prepara la imagen elegida como escudo: la rechaza si no es una imagen, la achica para que su
 * lado mayor no pase de [LADO_MAXIMO] píxeles (sin agrandarla ni deformarla) y la deja en PNG.
 */
class ProcesadorDeLogo(private val codificador: CodificadorDeImagen) {

    /** Los bytes del escudo listo para guardar; null si la entrada no es una imagen legible. */
    fun procesar(entrada: ByteArray): ByteArray? {
        if (entrada.isEmpty()) return null
        val (ancho, alto) = codificador.medir(entrada) ?: return null
        if (ancho <= 0 || alto <= 0) return null
        // The scale is capped at 1 so small images are never enlarged: 2048×1024 gives 0.25 and a
        // 512×256 result, while 300×200 stays as is.
        val escala = minOf(1f, LADO_MAXIMO.toFloat() / maxOf(ancho, alto))
        // Rounding a very thin side can give 0, so each side is kept at least 1: 10000×1 becomes
        // 512×1.
        return codificador.aPng(
            entrada,
            (ancho * escala).roundToInt().coerceAtLeast(1),
            (alto * escala).roundToInt().coerceAtLeast(1),
        )
    }

    companion object {
        const val LADO_MAXIMO = 512
    }
}
