package com.briretix.tallycast.ui.biblioteca

import android.graphics.Bitmap
import com.briretix.tallycast.data.logo.Logos

/**
 * Sesión de edición de un logo: el logo con el que entró (recordador) y el candidato que se eligió.
 * Solo maneja archivos a través de [Logos] y memoria; para "sin logo" no hay archivo, solo la marca
 * que respeta [logoAGuardar].
 *
 * [paraMostrar] y [logoAGuardar] leen el mismo estado, sin estados paralelos que se desfasen.
 * Código puro (sin Compose): testeable con un [Logos] falso.
 */
class SesionDeLogo(
    private val logos: Logos,
    private val dibujar: (String) -> Bitmap?,
) {
    // Recordador: el logo al abrir la edición (se pinta y se conserva si no se cambia nada).
    private var nombreOriginal: String? = null
    private var dibujoOriginal: Bitmap? = null

    // Candidato: logo elegido, nulo si aún se conserva el original.
    private var nombreNuevo: String? = null
    private var dibujoNuevo: Bitmap? = null

    /** Marca "usar ningún logo": lo que se pinta y se guarda es "sin logo", no tu archivo. */
    private var quitado = false

    /** Recuerda el logo guardado y lo dibuja. */
    fun sembrar(guardado: String?) {
        nombreOriginal = guardado
        dibujoOriginal = guardado?.let(dibujar)
        nombreNuevo = null
        dibujoNuevo = null
        quitado = false
    }

    /** Guarda el contenido elegido como candidato y lo muestra; false si no era válido. */
    fun elegir(entrada: ByteArray): Boolean {
        // If the content is rejected, this returns before anything changes, so the earlier
        // candidate stays shown and on disk.
        val nuevo = logos.guardar(entrada) ?: return false
        // The old candidate is deleted only after the new one saved. The original file is never
        // deleted here, only in confirmar.
        nombreNuevo?.let(logos::borrar) // un candidato previo que ya no se usa
        nombreNuevo = nuevo
        dibujoNuevo = dibujar(nuevo)
        quitado = false
        return true
    }

    /** Marca "sin logo": lo mostrado y lo guardado es "sin logo"; el logo que tenías no se toca. */
    fun quitar() {
        // Only the candidate file goes. The original survives until confirmar, so descartar still
        // keeps it.
        nombreNuevo?.let(logos::borrar)
        nombreNuevo = null
        dibujoNuevo = null
        quitado = true
    }

    /** Lo que muestra el preview: tu candidato → tu logo guardado. Nada si se quitó. */
    fun paraMostrar(): Bitmap? =
        if (quitado) null else (dibujoNuevo ?: dibujoOriginal)

    /**
     * Qué logo ha de quedar guardado al aceptar. "Quitar" manda (vuelve a "ningún logo" aunque
     * tengas un candidato); si no, tu candidato y, por último, el logo que ya tenías.
     */
    fun logoAGuardar(): String? =
        if (quitado) null else (nombreNuevo ?: nombreOriginal)

    /** Aceptar: borra el logo viejo si quedó reemplazado por otro o se quitó, y cierra. */
    fun confirmar() {
        val nuevo = logoAGuardar()
        // After quitar, nuevo is null, so the original is deleted. A candidate that is kept is
        // never deleted here.
        nombreOriginal?.let { viejo -> if (viejo != nuevo) logos.borrar(viejo) }
        limpiar()
    }

    /** Cancelar: tira el candidato huérfano y deja el logo original intacto. */
    fun descartar() {
        nombreNuevo?.let(logos::borrar)
        limpiar()
    }

    /**
     * Resets memory only and deletes no file.
     */
    fun limpiar() {
        nombreOriginal = null
        dibujoOriginal = null
        nombreNuevo = null
        dibujoNuevo = null
        quitado = false
    }
}
