package com.briretix.tallycast.core

import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.sqrt

/** Cantidad de barritas del medidor. */
private const val BARRAS = 5

/** Amplitud máxima de un sample de 16 bits con signo: el 0 dBFS de la escala. */
private const val FONDO_DE_ESCALA = 32768.0

/** Piso del medidor, en dBFS: por debajo el nivel es 0. */
private const val PISO_DBFS = -50.0

/**
 * El **nivel del bloque** en [0, 1]: el RMS de sus samples en PCM 16-bit little-endian, medido en
 * **dBFS con piso** y llevado linealmente de [PISO_DBFS]..0 a 0..1.
 *
 * [largo] acota los bytes a leer; el residuo de un impar se ignora.
 */
fun nivelDelAudio(pcm: ByteArray, largo: Int = pcm.size): Float {
    val leer = minOf(largo, pcm.size).coerceAtLeast(0)
    val samples = leer / 2
    if (samples == 0) return 0f
    var sumaCuadrados = 0.0
    var i = 0
    // Stops before a trailing odd byte, so it never reads past leer.
    while (i < leer - 1) {
        // The low byte is masked and the high byte keeps its sign, giving a signed sample.
        val sample = ((pcm[i].toInt() and 0xFF) or (pcm[i + 1].toInt() shl 8)).toShort()
        sumaCuadrados += sample.toDouble() * sample
        i += 2
    }
    val rms = sqrt(sumaCuadrados / samples) / FONDO_DE_ESCALA
    if (rms <= 0.0) return 0f
    val dbfs = 20.0 * log10(rms) // 0 dBFS = máximo; más abajo, negativos
    // An RMS of 0.1 of full scale is -20 dBFS, which maps to (-20+50)/50 = 0.6.
    return ((dbfs - PISO_DBFS) / -PISO_DBFS).toFloat().coerceIn(0f, 1f)
}

/**
 * Las barritas que enciende un [nivel]:
 *
 * - nivel 0 (o no finito) → 0 barritas.
 * - cualquier nivel positivo → al menos 1.
 * - el resto se reparte en partes iguales hasta [BARRAS].
 */
fun barrasDelNivel(nivel: Float): Int {
    // NaN y no finitos caen al apagado.
    if (!nivel.isFinite() || nivel <= 0f) return 0
    // A level of 0.6 lights 3 bars, and 0.01 still lights 1.
    return ceil(BARRAS * nivel).toInt().coerceIn(1, BARRAS)
}
