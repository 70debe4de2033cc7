package com.briretix.tallycast.ui.estudio

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * El código del gesto sobre la línea del tiempo.
 */
object GestoDelTiempo {
    private const val MILISEGUNDOS_POR_SEGUNDO = 1000L

    /** dp de la pantalla por segundo del programa, según el modo del gesto. */
    const val DP_POR_SEGUNDO_FINO = 4f
    /**
     * Vertical drag moves four times faster: 8 dp across is 2 s, 8 dp down is 8 s.
     */
    const val DP_POR_SEGUNDO_RAPIDO = 1f

    /** Hasta aquí un movimiento es un toque y no un arrastre. */
    const val UMBRAL_DE_TOQUE_DP = 3f

    /** Segundos que avanza o retrocede el gesto. */
    fun segundosDelArrastre(desplazamientoXPorDp: Float, desplazamientoYPorDp: Float): Int =
        (desplazamientoXPorDp / DP_POR_SEGUNDO_FINO +
            desplazamientoYPorDp / DP_POR_SEGUNDO_RAPIDO).roundToInt()

    /**
     * El segundo adonde lleva: los segundos actuales más el arrastre.
     * Sin tope arriba; NO baja de 0:00.
     */
    fun destino(segundosActuales: Int, desplazamientoXPorDp: Float, desplazamientoYPorDp: Float): Int =
        (segundosActuales + segundosDelArrastre(desplazamientoXPorDp, desplazamientoYPorDp)).coerceAtLeast(0)

    /** El movimiento es un toque y no un arrastre. */
    fun esToque(desplazamientoXPorDp: Float, desplazamientoYPorDp: Float): Boolean =
        abs(desplazamientoXPorDp) < UMBRAL_DE_TOQUE_DP &&
            abs(desplazamientoYPorDp) < UMBRAL_DE_TOQUE_DP

    /** El tiempo escrito como "M:SS". */
    fun texto(segundos: Int): String {
        // Clamped so negatives print 0:00, not a broken remainder like 0:-5.
        val total = segundos.coerceAtLeast(0)
        // Minutes have no cap at 59: 3725 s prints 62:05.
        return "%d:%02d".format(total / 60, total % 60)
    }

    /**
     * Division truncates: 1999 ms prints 0:01.
     */
    fun textoDeMilisegundos(ms: Long): String =
        texto((ms / MILISEGUNDOS_POR_SEGUNDO).toInt())
}
