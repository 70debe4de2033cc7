package com.briretix.tallycast.core

/**
 * Calidad del video: resolución horizontal nominal y bitrate del encoder.
 */
enum class CalidadDeVideo(
    val anchoHorizontal: Int,
    val altoHorizontal: Int,
    val bitrateBps: Int,
) {
    /** 1080p. */
    ALTA(1920, 1080, 6_000_000),

    /** 720p (por defecto). */
    MEDIA(1280, 720, 4_000_000),

    /** 480p. */
    BAJA(854, 480, 2_000_000);

    /**
     * Bitrate para la resolución real [ancho] x [alto].
     *
     * Se ajusta por la proporción de píxeles respecto a la resolución nominal,
     * sin pasar nunca de [bitrateBps] ni bajar de [BITRATE_MINIMO_BPS].
     */
    fun bitratePara(ancho: Int, alto: Int): Int {
        val (anchoNominal, altoNominal) = anchoHorizontal to altoHorizontal
        // Zero or negative sizes count as area 1, so the result falls to BITRATE_MINIMO_BPS.
        val areaNominal = (anchoNominal.toLong() * altoNominal).coerceAtLeast(1L)
        val area = (ancho.toLong() * alto).coerceAtLeast(1L)
        // Long math avoids Int overflow: 6,000,000 × 2,073,600 does not fit in an Int. For MEDIA
        // at 640x360: 4,000,000 × 230,400 / 921,600 = 1,000,000.
        val proporcionado = (bitrateBps.toLong() * area / areaNominal).toInt()
        return proporcionado.coerceIn(BITRATE_MINIMO_BPS, bitrateBps)
    }

    companion object {
        /** Bitrate mínimo que devuelve [bitratePara]. */
        const val BITRATE_MINIMO_BPS = 1_000_000
        val POR_DEFECTO = MEDIA
    }
}
