/*
 * Plays the replay preview with a single MediaPlayer, reusing it across requests while
 * AgendaDeLaPrevia says the decoder still serves, and reopening it otherwise. pedir stores each
 * request in vigente. Once the player is prepared, it seeks, pauses or does nothing as
 * AgendaDeLaPrevia.respuesta decides; before that, the prepared listener seeks to whatever vigente
 * holds at that moment. The owner supplies the surface through fijarSuperficie, calls vigilar
 * repeatedly during playback, and calls soltar to release everything.
 */
package com.briretix.tallycast.ui.estudio

import android.media.MediaPlayer
import android.view.Surface

/**
 * El reproductor de la previa de la repetición: atiende cada [PedidoDeLaPrevia] con un
 * [MediaPlayer] que pinta sobre la superficie de la caja, según lo que decide [AgendaDeLaPrevia].
 *
 * [alVer] recibe el instante del archivo que se está viendo mientras corre; [alTerminar], qué hacer
 * al llegar al fin del archivo o del pedido; [alFallar], que el archivo no se pudo abrir.
 */
internal class ReproductorDeLaPrevia(
    private val alVer: (pedido: PedidoDeLaPrevia, enElArchivoMs: Long) -> Unit,
    private val alTerminar: (pedido: PedidoDeLaPrevia, fin: FinDelArchivo) -> Unit,
    private val alFallar: () -> Unit,
) {
    private var superficie: Surface? = null
    private var reproductor: MediaPlayer? = null
    private var preparado = false
    /** El archivo se leyó hasta el final: para volver a buscar hay que abrirlo de nuevo. */
    private var entradaCerrada = false
    /** El pedido con el que se abrió el archivo, para saber si el reproductor sirve al siguiente. */
    private var abierto: PedidoDeLaPrevia? = null
    /** El último pedido atendido. */
    private var vigente: PedidoDeLaPrevia? = null
    /**
     * Tells whether a frame has reached the surface since the last seek. It is set by the
     * rendering-start and seek-complete listeners and cleared by each seek and by cerrar.
     */
    private var seMostro = false

    /** La superficie de la caja; null cuando la caja la suelta. */
    fun fijarSuperficie(nueva: Surface?) {
        superficie = nueva
        // A live player gets the new surface at once; a player opened later receives it in abrir.
        reproductor?.setSurface(nueva)
    }

    fun pedir(pedido: PedidoDeLaPrevia) {
        val ruta = pedido.ruta
        if (ruta == null) {
            // Nothing to show: the player is closed and the request is kept as the current one.
            cerrar()
            vigente = pedido
            return
        }
        val anterior = abierto
        // Reuse needs a live player and a previously opened request. The same-file, same-box and
        // input-closed facts are then judged by AgendaDeLaPrevia.sirveElDecodificador.
        val sirve = reproductor != null && anterior != null && AgendaDeLaPrevia.sirveElDecodificador(
            mismoArchivo = anterior.ruta == ruta,
            mismaCaja = anterior.anchoDeLaCajaPx == pedido.anchoDeLaCajaPx &&
                anterior.altoDeLaCajaPx == pedido.altoDeLaCajaPx,
            entradaCerrada = entradaCerrada,
        )
        if (!sirve) {
            abrir(ruta, pedido)
            return
        }
        // previo is captured before vigente is overwritten, because respuesta compares the old
        // request with the new one.
        val previo = vigente
        abierto = pedido
        vigente = pedido
        // Before it is prepared, the prepared listener applies the current request.
        if (!preparado) return
        when (AgendaDeLaPrevia.respuesta(previo, pedido)) {
            RespuestaAlPedido.BUSCAR -> buscar(pedido)
            RespuestaAlPedido.CORTAR -> reproductor?.let { if (it.isPlaying) it.pause() }
            RespuestaAlPedido.NADA -> Unit
        }
    }

    /**
     * Mira dónde va el reproductor: corta al pasar el fin del pedido y, si no, informa el instante.
     * La caja la llama a cada rato mientras corre.
     */
    fun vigilar() {
        val mp = reproductor ?: return
        val pedido = vigente ?: return
        // Nothing is checked while the player is paused or not yet prepared, so a paused preview
        // never reports progress or ends.
        if (!preparado || !mp.isPlaying) return
        val instante = mp.currentPosition.toLong()
        if (AgendaDeLaPrevia.pasoElFin(pedido, instante, seMostro)) {
            mp.pause()
            alTerminar(pedido, AgendaDeLaPrevia.alTerminarElArchivo(pedido, seMostro))
        } else {
            alVer(pedido, instante)
        }
    }

    fun soltar() {
        cerrar()
        superficie = null
    }

    private fun abrir(ruta: String, pedido: PedidoDeLaPrevia) {
        cerrar()
        abierto = pedido
        vigente = pedido
        val mp = MediaPlayer()
        reproductor = mp
        // The listener reads vigente when preparation finishes, so requests that arrive during
        // preparation collapse into the latest one.
        mp.setOnPreparedListener {
            preparado = true
            vigente?.let(::buscar)
        }
        mp.setOnInfoListener { _, que, _ ->
            if (que == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) seMostro = true
            false
        }
        // A finished seek leaves its frame on the surface, also while paused.
        mp.setOnSeekCompleteListener { seMostro = true }
        // Marks the input as closed, which pedir passes to sirveElDecodificador for the next
        // request.
        mp.setOnCompletionListener {
            entradaCerrada = true
            vigente?.let { alTerminar(it, AgendaDeLaPrevia.alTerminarElArchivo(it, seMostro)) }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener for it.
        mp.setOnErrorListener { _, _, _ ->
            cerrar()
            alFallar()
            true
        }
        try {
            mp.setDataSource(ruta)
            mp.setSurface(superficie)
            mp.prepareAsync()
        } catch (e: Exception) {
            cerrar()
            alFallar()
        }
    }

    private fun buscar(pedido: PedidoDeLaPrevia) {
        val mp = reproductor ?: return
        val recortado = PosicionDeLaPrevia.recortarAlArchivo(pedido, mp.duration.toLong())
        val modo = when (AgendaDeLaPrevia.busqueda(recortado)) {
            BusquedaDeLaPrevia.CUADRO_CLAVE -> MediaPlayer.SEEK_PREVIOUS_SYNC
            BusquedaDeLaPrevia.EXACTA -> MediaPlayer.SEEK_CLOSEST
        }
        // Cleared before seeking, so only a frame produced by this seek can set it again.
        seMostro = false
        mp.seekTo(recortado.posicionMs, modo)
        if (recortado.pausar) {
            if (mp.isPlaying) mp.pause()
        } else {
            mp.start()
        }
    }

    /**
     * Clears the per-file state but leaves vigente and superficie untouched, so a request with no
     * route stays current and a reopened player gets the same surface.
     */
    private fun cerrar() {
        reproductor?.release()
        reproductor = null
        preparado = false
        entradaCerrada = false
        abierto = null
        seMostro = false
    }
}
