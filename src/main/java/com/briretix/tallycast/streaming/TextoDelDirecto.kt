package com.briretix.tallycast.streaming

import java.util.Locale

/**
 * Formateo de textos numéricos del estado "en directo".
 *
 * Los números se formatean con locale [Locale.ROOT] para que se lean igual en cualquier idioma:
 * "1:05:30", "2,5 Mbps".
 */
object TextoDelDirecto {

    /**
     * Tiempo de la señal en directo.
     * Con hora: "H:MM:SS" (p. ej. "1:05:30"); sin hora: "M:SS" (p. ej. "3:10").
     * Los valores negativos se muestran como 0.
     */
    fun tiempo(segundos: Long): String {
        val s = segundos.coerceAtLeast(0)
        // For example, 3930 s gives h=1, m=5, r=30, shown as "1:05:30".
        val h = s / 3600
        val m = (s % 3600) / 60
        val r = s % 60
        return if (h > 0) {
            String.format(Locale.ROOT, "%d:%02d:%02d", h, m, r)
        } else {
            String.format(Locale.ROOT, "%d:%02d", m, r)
        }
    }

    /**
     * Bitrate redondeado.
     * >= 1 Mbps: una decimal como máximo, sin decimal si es redondo ("4 Mbps", "2,5 Mbps").
     * < 1 Mbps: kbps enteros ("800 kbps").
     *
     * El redondeo es "half up" con aritmética entera (offset y luego división).
     */
    fun bitrate(bps: Long): String {
        val b = bps.coerceAtLeast(0)
        return if (b >= 1_000_000) {
            // Rounds half up to tenths of a Mbps: 2_450_000 gives 25, shown as "2,5 Mbps";
            // 3_960_000 gives 40, shown as "4 Mbps".
            val decimas = (b + 50_000) / 100_000
            val entero = decimas / 10
            val decimal = decimas % 10
            if (decimal == 0L) "$entero Mbps" else "$entero,$decimal Mbps"
        } else {
            // Rounds half up to whole kbps, so 999_600 gives "1000 kbps".
            val kbps = (b + 500) / 1000
            "$kbps kbps"
        }
    }
}
