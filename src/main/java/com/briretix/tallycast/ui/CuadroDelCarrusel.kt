package com.briretix.tallycast.ui

import com.briretix.tallycast.core.Carrusel
import com.briretix.tallycast.core.CarruselEnElTiempo
import com.briretix.tallycast.core.EncuadreDeLaImagen
import com.briretix.tallycast.core.PasoDelCarrusel
import com.briretix.tallycast.core.SentidoDelSlide

/**
 * QUÉ imagen va en la caja mientras dura una pasada del slide: la que va saliendo y la que va entrando.
 */
object CuadroDelCarrusel {
    /**
     * Las imágenes colocadas en la caja: primero la saliente y, si el slide está en movimiento, la entrante.
     *
     * @param medidaDe las medidas en píxeles de cada imagen por su nombre; null = aún no se conocen y la imagen se omite.
     */
    fun colocaciones(
        carrusel: Carrusel,
        paso: PasoDelCarrusel,
        ancho: Int,
        alto: Int,
        medidaDe: (nombre: String) -> Medida?,
    ): List<ImagenColocada> {
        // A box with no area, or a carousel with no images, places nothing.
        if (ancho <= 0 || alto <= 0 || carrusel.imagenes.isEmpty()) return emptyList()
        val corrimiento = corrimientoDelSlide(paso.progresoDelSlide, carrusel.sentido, ancho)
        val saliente = colocar(carrusel, paso.indice, corrimiento, ancho, alto, medidaDe)
        // At rest only the current image shows. listOfNotNull drops it while its size is still
        // unknown.
        if (!paso.enMovimiento) return listOfNotNull(saliente)
        // The incoming image sits one full width behind the outgoing one, on the side it enters
        // from. Left to right with ancho 400 and corrimiento 100 puts it at -300.
        val signo = if (carrusel.sentido == SentidoDelSlide.IZQUIERDA_A_DERECHA) 1f else -1f
        val entrante = colocar(
            carrusel,
            paso.siguiente,
            corrimiento - ancho * signo,
            ancho,
            alto,
            medidaDe,
        )
        return listOfNotNull(saliente, entrante)
    }

    /** Corrimiento de la pasada entera: de 0 a un ancho completo en el sentido del slide. */
    private fun corrimientoDelSlide(progreso: Float, sentido: SentidoDelSlide, ancho: Int): Float {
        // The eased progress is scaled to a full width, and the sign then picks the direction.
        val pasada = ancho * CarruselEnElTiempo.suave(progreso)
        return if (sentido == SentidoDelSlide.IZQUIERDA_A_DERECHA) pasada else -pasada
    }

    /** Encuadra la imagen en la caja y la corre en horizontal; null si no existe o aún no tiene medida. */
    private fun colocar(
        carrusel: Carrusel,
        indice: Int,
        corrimiento: Float,
        ancho: Int,
        alto: Int,
        medidaDe: (String) -> Medida?,
    ): ImagenColocada? {
        // An index outside the list yields null instead of throwing.
        val nombre = carrusel.imagenes.getOrNull(indice) ?: return null
        val medida = medidaDe(nombre) ?: return null
        val d = EncuadreDeLaImagen.destino(
            ancho,
            alto,
            medida.ancho,
            medida.alto,
            carrusel.encuadre,
        )
        // Only the horizontal position takes the shift; the vertical fit stays as encuadre left
        // it.
        return ImagenColocada(nombre, d.izquierda + corrimiento, d.arriba, d.ancho, d.alto)
    }
}
