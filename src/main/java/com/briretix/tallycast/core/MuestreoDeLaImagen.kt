package com.briretix.tallycast.core

/**
 * El muestreo (`inSampleSize`, potencia de 2) de un decode por **submuestreo**: el mayor que
 * todavía deja el borde mayor de la imagen en al menos [objetivo] píxeles. Con datos no positivos
 * devuelve 1.
 */
object MuestreoDeLaImagen {
    fun para(anchoOrigen: Int, altoOrigen: Int, objetivo: Int): Int {
        if (anchoOrigen <= 0 || altoOrigen <= 0 || objetivo <= 0) return 1
        // With 4000×3000 and objetivo 1000, the side halves to 2000, then 1000, then stops, so the
        // result is 4.
        var lado = maxOf(anchoOrigen, altoOrigen)
        var muestreo = 1
        // Se avanza por potencias de 2 mientras la mitad del borde siga alcanzando el objetivo.
        while (lado shr 1 >= objetivo) {
            muestreo = muestreo shl 1
            lado = lado shr 1
        }
        return muestreo
    }
}
