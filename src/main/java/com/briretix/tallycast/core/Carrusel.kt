package com.briretix.tallycast.core

import kotlin.math.abs

/**
 * Un carrusel de imágenes que se van turnando en la capa, con su intervalo,
 * el sentido del slide y el modo de encuadre.
 */
data class Carrusel(
    override val id: String,
    val imagenes: List<String> = emptyList(),
    val intervaloMs: Long = INTERVALO_POR_DEFECTO_MS,
    val sentido: SentidoDelSlide = SentidoDelSlide.IZQUIERDA_A_DERECHA,
    val encuadre: Encuadre = Encuadre.CUBRIR,
    override val lugar: LugarEnElCuadro = LugarEnElCuadro.CENTRADO,
    override val opacidad: Float = 1f,
    override val visible: Boolean = true,
    override val rol: Rol? = Rol.CARRUSEL,
) : ElementoDeLaCapa {

    /** Visible, con al menos una imagen y con algo de opacidad. */
    fun puedeSalirAlAire(): Boolean =
        visible && imagenes.isNotEmpty() && opacidad > 0f

    /**
     * Keeps only the first MAXIMO_DE_IMAGENES images and drops the rest. The interval snaps to an
     * allowed value and opacity is clamped to 0..1.
     */
    fun acotado(): Carrusel = copy(
        imagenes = imagenes.take(MAXIMO_DE_IMAGENES),
        intervaloMs = intervaloMasCercano(intervaloMs),
        lugar = lugar.acotado(),
        opacidad = opacidad.coerceIn(0f, 1f),
    )

    companion object {
        /** El id del primer carrusel. */
        const val ID_POR_DEFECTO = "carrusel"

        const val INTERVALO_POR_DEFECTO_MS: Long = 3_000

        val INTERVALOS_MS: List<Long> = listOf(2_000, 3_000, 5_000, 8_000)

        const val MAXIMO_DE_IMAGENES: Int = 10

        // El siguiente número de carrusel que no esté ocupado: el 1 vive en
        // "carrusel".
        fun idLibre(existentes: Collection<String>): String =
            if (ID_POR_DEFECTO !in existentes) ID_POR_DEFECTO
            else generateSequence(2) { it + 1 }.first { "carrusel-$it" !in existentes }.let { "carrusel-$it" }

        // Ties go to the earlier, shorter entry: 4000 is 1000 from both 3000 and 5000, so it gives
        // 3000. The default applies only if the list is empty.
        fun intervaloMasCercano(ms: Long): Long =
            INTERVALOS_MS.minByOrNull { abs(it - ms) } ?: INTERVALO_POR_DEFECTO_MS
    }
}
