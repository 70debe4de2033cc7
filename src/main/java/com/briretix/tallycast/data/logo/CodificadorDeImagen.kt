package com.briretix.tallycast.data.logo

/** Lo que el [ProcesadorDeLogo] necesita de las imágenes: medirlas y rehacerlas en PNG. */
interface CodificadorDeImagen {
    /** El (ancho, alto) de la imagen codificada en [bytes]; null si no es una imagen legible. */
    fun medir(bytes: ByteArray): Pair<Int, Int>?

    /** La imagen de [bytes] llevada a [ancho] × [alto] píxeles, en PNG; null si no se pudo. */
    fun aPng(bytes: ByteArray, ancho: Int, alto: Int): ByteArray?
}
