/*
 * Joins recorded segment files into one MP4 by copying compressed samples from MediaExtractor to
 * MediaMuxer, with no decoding. concatenar first drops missing files, then sets up the muxer
 * tracks from the first present segment. It reads each segment's samples in order and rewrites
 * their timestamps onto a running base, so each part continues the timeline of the one before.
 */
package com.briretix.tallycast.streaming

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.FileDescriptor
import java.nio.ByteBuffer

/**
 * Une segmentos grabados (cada uno un MP4 completo) en un solo MP4 escrito en el descriptor de
 * destino (que sigue siendo de quien lo pasa: no se cierra): las pistas son las del primero y
 * las muestras de cada segmento siguen a las del anterior. Del primer segmento se toma desde su
 * comienzo hasta el fin de su corte, así el comienzo del corte queda donde estaba; de los demás,
 * de [Corte.desdeMs] (desde el cuadro clave anterior) a [Corte.hastaMs]. El largo que se informa
 * es la suma de los cortes. Un segmento que falta o está vacío se salta con una advertencia.
 */
class ConcatenadorDeSegmentos {

    /** La parte de [ruta] que se pide, de [desdeMs] a [hastaMs]; sin fin, hasta el final del segmento. */
    data class Corte(val ruta: String, val desdeMs: Long = 0L, val hastaMs: Long? = null)

    /**
     * [entro] si quedó al menos un segmento unido; [segmentos] los unidos y [largoMs] lo que
     * suman sus cortes con fin conocido.
     */
    data class Resultado(
        val entro: Boolean,
        val segmentos: Int = 0,
        val largoMs: Long = 0L,
        val advertencia: String? = null,
        val fallo: String? = null,
    )

    /**
     * Tracks are added and the muxer is started only while handling the first present segment,
     * because MediaMuxer takes no new tracks after start.
     */
    fun concatenar(cortes: List<Corte>, destino: FileDescriptor): Resultado {
        /**
         * A cut counts as present only when its path is a regular file with at least one byte; the
         * order of the cuts is kept.
         */
        val presentes = cortes.filter { File(it.ruta).let { archivo -> archivo.isFile && archivo.length() > 0L } }
        val faltan = cortes.size - presentes.size
        /**
         * For example, 5 cuts with 2 missing give "faltan 2 de 5 segmentos".
         */
        val advertencia = if (faltan > 0) "faltan $faltan de ${cortes.size} segmentos" else null
        /**
         * With nothing present, no muxer is created, so destino is never written.
         */
        if (presentes.isEmpty()) return Resultado(false, advertencia = advertencia, fallo = "no hay segmentos que unir")
        /**
         * Declared outside the try so the finally block can release it even when a later step
         * throws.
         */
        var muxer: MediaMuxer? = null
        return try {
            // The muxer writes through its own copy of the descriptor, so the caller's stays open.
            val salida = MediaMuxer(destino, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).also { muxer = it }
            // One buffer of TAMANO_DE_MUESTRA bytes is cleared and reused for every sample.
            val buffer = ByteBuffer.allocate(TAMANO_DE_MUESTRA)
            val info = MediaCodec.BufferInfo()
            // The first segment's track count; later segments select only tracks below it.
            var pistas = 0
            // Output time, in microseconds, where the current segment's first written sample goes.
            var base = 0L
            presentes.forEachIndexed { i, corte ->
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(corte.ruta)
                    if (i == 0) {
                        pistas = extractor.trackCount
                        repeat(pistas) { salida.addTrack(extractor.getTrackFormat(it)) }
                        salida.start()
                    }
                    repeat(minOf(pistas, extractor.trackCount)) { extractor.selectTrack(it) }
                    // MediaExtractor works in microseconds, hence the factor 1000; the first
                    // segment ignores its desdeMs and starts at 0.
                    val desde = if (i == 0) 0L else corte.desdeMs * 1000
                    val hasta = corte.hastaMs?.let { it * 1000 }
                    // Seeking lands on the previous sync sample, so a part may start a little
                    // before desdeMs; it is still shifted so its first sample sits exactly at
                    // base.
                    if (desde > 0L) extractor.seekTo(desde, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                    var primera: Long? = null
                    var ultima = 0L
                    while (true) {
                        buffer.clear()
                        val tamano = extractor.readSampleData(buffer, 0)
                        val tiempo = extractor.sampleTime
                        // Reading stops at the end of the data or at the first sample at or past
                        // the cut's end, so hasta is exclusive.
                        if (tamano < 0 || (hasta != null && tiempo >= hasta)) break
                        // The first sample read fixes the offset. For example, with base 10 000
                        // 000 µs and a first sample at 2 500 000, a sample at 2 533 000 is written
                        // at 10 033 000.
                        val inicio = primera ?: tiempo.also { primera = it }
                        info.set(0, tamano, base + tiempo - inicio, extractor.sampleFlags)
                        salida.writeSampleData(extractor.sampleTrackIndex, buffer, info)
                        // The largest sample time read so far, whatever its track.
                        ultima = maxOf(ultima, tiempo)
                        extractor.advance()
                    }
                    // The next part starts where this cut ends, or the segment's tracks end.
                    val fin = hasta ?: (0 until extractor.trackCount).maxOfOrNull { pista ->
                        extractor.getTrackFormat(pista).let { if (it.containsKey(MediaFormat.KEY_DURATION)) it.getLong(MediaFormat.KEY_DURATION) else 0L }
                    } ?: 0L
                    // Base grows by the span from the first sample to the later of the end (cut
                    // end or longest track duration) and one past the last sample. For example,
                    // first 2 000 000, hasta 7 000 000 and last 6 966 000 add 5 000 000. A segment
                    // that wrote nothing leaves base as it was.
                    primera?.let { base += maxOf(fin, ultima + 1) - it }
                } finally {
                    // Each extractor is released even when reading its segment throws.
                    extractor.release()
                }
            }
            // stop() finishes the MP4; an exception here also ends in the catch.
            salida.stop()
            // Only cuts with an end count. A cut from 2 000 to 7 000 ms adds 5 000, an open cut
            // adds 0, and an end before the start adds 0. The first cut is counted from its
            // desdeMs even though its samples were taken from 0.
            val largo = presentes.sumOf { corte -> corte.hastaMs?.let { (it - corte.desdeMs).coerceAtLeast(0L) } ?: 0L }
            Resultado(true, presentes.size, largo, advertencia)
        } catch (e: Exception) {
            // Any exception becomes a failed result with its message, and the missing-segment
            // warning is kept.
            Resultado(false, advertencia = advertencia, fallo = e.message ?: e.toString())
        } finally {
            // A failure while releasing is swallowed so it cannot replace the result.
            runCatching { muxer?.release() }
        }
    }

    /**
     * 4 shl 20 is 4 194 304 bytes.
     */
    private companion object {
        /** Lo más que ocupa una muestra (un cuadro clave grande cabe). */
        const val TAMANO_DE_MUESTRA = 4 shl 20
    }
}
