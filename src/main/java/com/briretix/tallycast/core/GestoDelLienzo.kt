package com.briretix.tallycast.core

import kotlin.math.sqrt

/**
 * Gesto de arrastre sobre el lienzo (`empezar` → `mover`*). `empezar` elige el elemento bajo
 * el dedo y la manija agarrada; `mover` calcula cada paso con el snap contra los hermanos.
 *
 * El centro mueve el elemento; una esquina redimensiona contra las alineaciones de los
 * hermanos, con snap por proporción; un lado estira. Cada paso trae la posición resultante,
 * el resultado del snap y las `MedidasDelArrastre` alrededor del elemento.
 */
class GestoDelLienzo private constructor(
    /** El id que este gesto mueve. */
    val objetivoId: String,
    /** Qué manija agarró: CENTRO (mover), una ESQUINA (redimensionar) o un LADO (estirar). */
    val agarre: Agarre,
    /** Si el objetivo es un [Marcador]. */
    private val objetivoEsMarcador: Boolean,
    /** El aspecto natural congelado en `empezar`. */
    private val natural: Float?,
    /** La proporción del cuadro en `empezar`; de acá sale el cociente del redimensionado. */
    private val proporcionDelCuadro: Float,
    /** El marco al dibujo del elemento bajo el dedo. */
    private val caja: LugarEnElCuadro,
    /** La posición de partida, base a la que se suma el delta de cada movimiento. */
    private val desde: LugarEnElCuadro,
    /** El marco al dibujo de cada hermano del elemento. */
    private val otros: List<LugarEnElCuadro>,
    /** Las guías de los hermanos. */
    private val guias: GuiasDelSnap,
    /** Las alineaciones de la caja de entrada para el redimensionado por esquina. */
    private val alineadas: List<AlineacionDelEje>,
    /** Las guías sin los ejes que ya sostienen [alineadas]. */
    private val guiasLibres: GuiasDelSnap,
    /** El umbral del imán en fracciones del ancho/alto. */
    private val umbralX: Float,
    private val umbralY: Float,
    /** La escala del dibujo del marcador; 1f cuando no hay conversión. */
    private val escalaDelMarcador: Float = 1f,
) {

    /** ¿El gesto agarró una manija? (false = mueve el cuerpo). */
    val porManija: Boolean
        get() = agarre != Agarre.CENTRO

    /** Un paso del dedo con el delta [dx], [dy] desde el inicio del arrastre. Devuelve la
     *  posición resultante, el resultado del snap y las medidas alrededor del elemento. */
    fun mover(dx: Float, dy: Float): PasoDelGesto {
        val resultado: ResultadoDelSnap
        val nuevoLugar: LugarEnElCuadro
        // A side stretches only one dimension and snaps against the free guides, so axes already
        // held by alignments are not pulled twice. For a side handle the alignments are always
        // empty, so the free guides equal the full set.
        if (agarre.esLado) {
            // Un LADO estira una sola dimensión y se pega contra las guías libres.
            val movido = EdicionDelRecuadro.estirarLado(caja, agarre, dx, dy)
            resultado = SnapDeElementos.pegar(movido, guiasLibres, agarre, umbralX = umbralX, umbralY = umbralY)
            nuevoLugar = resultado.lugar
        } else if (agarre != Agarre.CENTRO) {
            // Una ESQUINA redimensiona contra las alineaciones y luego se pega respetando el cociente.
            val cocienteCierre = MarcoDelElemento.cocienteEnFracciones(caja, null, proporcionDelCuadro)
            val enlazado = ResizeAlineado.estirar(caja, agarre, guias, alineadas, dx, dy, cocienteCierre)
            val aPegar = enlazado.lugar

            val crudaPegada = SnapDeElementos.pegarConLaProporcion(
                aPegar, guiasLibres, agarre, cocienteCierre, umbralX = umbralX, umbralY = umbralY,
            )
            // The alignment guides come first and the guides from the ratio-keeping snap are
            // appended after them.
            resultado = ResultadoDelSnap(
                lugar = crudaPegada.lugar,
                guias = enlazado.alineaciones.map(AlineacionDelEje::aGuia) + crudaPegada.guias,
                acercandose = crudaPegada.acercandose,
            )
            nuevoLugar = resultado.lugar
        } else {
            // CENTRO: el desplazamiento pegado se suma a `desde` y se acota.
            val movido = EdicionDelRecuadro.mover(caja, dx, dy)
            resultado = SnapDeElementos.pegar(movido, guias, Agarre.CENTRO, umbralX = umbralX, umbralY = umbralY)
            // The snapped delta is measured in drawn-box space but added to `desde`, so the result
            // keeps the width and height of `desde` and is then clamped.
            nuevoLugar = LugarEnElCuadro(
                desde.x + (resultado.lugar.x - caja.x),
                desde.y + (resultado.lugar.y - caja.y),
                desde.ancho,
                desde.alto,
            ).acotado()
        }

        // Con escala de marcador distinta de 1 la posición se convierte desde el marco al dibujo.
        return PasoDelGesto(
            nuevoLugar = if (escalaDelMarcador != 1f) {
                // This branch is taken only for a marker with `cajaDelMarcador`. Here the stored
                // position is converted from the snapped drawn box, and `nuevoLugar` is not used.
                // The test is an exact comparison, so a computed scale of exactly 1f falls through
                // to `nuevoLugar`.
                MarcoDelElemento.guardadoDesdeElDibujo(resultado.lugar, escalaDelMarcador)
            } else {
                nuevoLugar
            },
            resultado = resultado,
            medidas = MedidasDelArrastre.alrededor(resultado.lugar, otros),
        )
    }

    companion object {
        /**
         * El marco al dibujo del elemento. El marcador usa [cajaDelMarcador] cuando viene dada;
         * el resto sale de `dibujado`.
         */
        private fun empezarCajaDe(
            cajaDelMarcador: LugarEnElCuadro?,
            natural: Float?,
            proporcionDelCuadro: Float,
            elemento: ElementoDeLaCapa,
        ): LugarEnElCuadro {
            // The same `cajaDelMarcador` is returned for every `Marcador` in the list, siblings
            // included.
            if (elemento is Marcador && cajaDelMarcador != null) return cajaDelMarcador
            return MarcoDelElemento.dibujado(
                elemento.lugar,
                if (elemento is Marcador) natural else null,
                proporcionDelCuadro,
            )
        }

        /**
         * Empieza un gesto con un toque en `(puntoX, puntoY)` (px del lienzo), o null si no hay
         * objetivo. Sobre el elemento [elegidoId] se busca primero una esquina y, si no tiene
         * proporción fija, un lado. Sin manija, el objetivo es el último de [elementos] cuyo
         * marco contiene el punto. [umbralDelImanPx] se convierte a fracciones del ancho/alto;
         * sin él se usa 0.012.
         */
        fun empezar(
            elementos: List<ElementoDeLaCapa>,
            elegidoId: String?,
            puntoX: Float,
            puntoY: Float,
            anchoPx: Float,
            altoPx: Float,
            radioDeLaManijaPx: Float,
            natural: Float?,
            proporcionDelCuadro: Float,
            umbralDelImanPx: Float? = null,
            cajaDelMarcador: LugarEnElCuadro? = null,
        ): GestoDelLienzo? {
            // A null or unknown `elegidoId` leaves no handle, so only the hit test below can pick
            // a target.
            val elegido = elementos.firstOrNull { it.id == elegidoId }
            // Prioridad: esquina > lado (solo sin proporción fija) > cuerpo.
            val agarre = elegido?.let { el ->
                val marco = empezarCajaDe(cajaDelMarcador, natural, proporcionDelCuadro, el)
                val esquina = esquinaBajoElDedo(marco, puntoX, puntoY, anchoPx, altoPx, radioDeLaManijaPx)?.aAgarre()
                // An element with a fixed proportion can only be taken by a corner or by its body,
                // never by a side.
                esquina ?: if (el.tieneProporcionFija) null else {
                    ladoBajoElDedo(marco, puntoX, puntoY, anchoPx, altoPx, radioDeLaManijaPx)
                }
            }
            // With no handle, any element can be the target, including the chosen one. Where boxes
            // overlap, the last one in list order wins.
            val objetivo = agarre?.let { elegido }
                ?: elementos.lastOrNull { el ->
                    val marco = empezarCajaDe(cajaDelMarcador, natural, proporcionDelCuadro, el)
                    puntoDentroDeLaCaja(marco, puntoX, puntoY, anchoPx, altoPx)
                } ?: return null

            val caja = empezarCajaDe(cajaDelMarcador, natural, proporcionDelCuadro, objetivo)
            // La posición de partida: la caja del marcador si viene dada; si no, `sinAire`.
            val desde = if (objetivo is Marcador && cajaDelMarcador != null) cajaDelMarcador else {
                MarcoDelElemento.sinAire(
                    objetivo.lugar,
                    if (objetivo is Marcador) natural else null,
                    proporcionDelCuadro,
                )
            }
            // Every element sharing the target's id is left out of the siblings.
            val otros = elementos.filter { it.id != objetivo.id }
                .map { el -> empezarCajaDe(cajaDelMarcador, natural, proporcionDelCuadro, el) }
            val guias = GuiasDelSnap.con(otros)
            // Solo una manija que no es lado parte de las alineaciones de la caja de entrada.
            val alineadas = if (agarre != null && !agarre.esLado) {
                ResizeAlineado.alineacionesDe(caja, guias)
            } else {
                emptyList()
            }
            // Los ejes ya alineados se quitan de las guías libres.
            val alineandoEjes = alineadas.map(AlineacionDelEje::eje).toSet()
            // One alignment on an axis removes every guide on that axis from the free set.
            val guiasLibres = GuiasDelSnap(
                verticales = if (EjeDeLaGuia.VERTICAL in alineandoEjes) emptyList() else guias.verticales,
                horizontales = if (EjeDeLaGuia.HORIZONTAL in alineandoEjes) emptyList() else guias.horizontales,
            )
            return GestoDelLienzo(
                objetivoId = objetivo.id,
                agarre = agarre ?: Agarre.CENTRO,
                objetivoEsMarcador = objetivo is Marcador,
                natural = natural,
                proporcionDelCuadro = proporcionDelCuadro,
                caja = caja,
                desde = desde,
                otros = otros,
                guias = guias,
                alineadas = alineadas,
                guiasLibres = guiasLibres,
                umbralX = umbralDelImanPx?.let { it / anchoPx } ?: 0.012f,
                umbralY = umbralDelImanPx?.let { it / altoPx } ?: 0.012f,
                escalaDelMarcador = if (objetivo is Marcador && cajaDelMarcador != null) {
                    MarcoDelElemento.escalaDelDibujo(objetivo.lugar, cajaDelMarcador)
                } else {
                    1f
                },
            )
        }

        /**
         * La esquina de [caja] más cercana al dedo, en px, si cae dentro de [radio]; si no, null.
         */
        internal fun esquinaBajoElDedo(
            caja: LugarEnElCuadro,
            puntoX: Float,
            puntoY: Float,
            anchoPx: Float,
            altoPx: Float,
            radio: Float,
        ): EsquinaDelRecuadro? {
            // Fractions are turned into canvas px. For example, x = 0.25 on 800 px gives 200.
            val izq = caja.x * anchoPx
            val arr = caja.y * altoPx
            val der = izq + caja.ancho * anchoPx
            val aba = arr + caja.alto * altoPx
            // On a tie `minByOrNull` keeps the first entry, so the top-left corner wins on a
            // zero-size box. The radius is inclusive.
            return listOf(
                EsquinaDelRecuadro.SUPERIOR_IZQUIERDA to (izq to arr),
                EsquinaDelRecuadro.SUPERIOR_DERECHA to (der to arr),
                EsquinaDelRecuadro.INFERIOR_IZQUIERDA to (izq to aba),
                EsquinaDelRecuadro.INFERIOR_DERECHA to (der to aba),
            ).minByOrNull { (_, punto) -> distancia(puntoX, puntoY, punto) }
                ?.takeIf { (_, punto) -> distancia(puntoX, puntoY, punto) <= radio }
                ?.first
        }

        /** El lado de [caja] cuyo punto medio es el más cercano al dedo, en px, si cae dentro
         *  de [radio]; si no, null. */
        internal fun ladoBajoElDedo(
            caja: LugarEnElCuadro,
            puntoX: Float,
            puntoY: Float,
            anchoPx: Float,
            altoPx: Float,
            radio: Float,
        ): Agarre? {
            val izq = caja.x * anchoPx
            val arr = caja.y * altoPx
            val medioX = izq + caja.ancho * anchoPx / 2f
            val medioY = arr + caja.alto * altoPx / 2f
            // Corners are tested before this, so on a small box a corner can take a touch that is
            // also near a side midpoint.
            return listOf(
                Agarre.LADO_SUPERIOR to (medioX to arr),
                Agarre.LADO_INFERIOR to (medioX to arr + caja.alto * altoPx),
                Agarre.LADO_IZQUIERDO to (izq to medioY),
                Agarre.LADO_DERECHO to (izq + caja.ancho * anchoPx to medioY),
            ).minByOrNull { (_, punto) -> distancia(puntoX, puntoY, punto) }
                ?.takeIf { (_, punto) -> distancia(puntoX, puntoY, punto) <= radio }
                ?.first
        }

        /** ¿El punto cae dentro del cuadro de [caja] (px del lienzo)? */
        internal fun puntoDentroDeLaCaja(
            caja: LugarEnElCuadro,
            puntoX: Float,
            puntoY: Float,
            anchoPx: Float,
            altoPx: Float,
        ): Boolean {
            val izq = caja.x * anchoPx
            val arr = caja.y * altoPx
            // The ranges are closed, so a touch exactly on an edge counts as inside. A negative
            // size gives an empty range, which never contains the point.
            return puntoX in izq..(izq + caja.ancho * anchoPx) &&
                puntoY in arr..(arr + caja.alto * altoPx)
        }

        private fun distancia(xA: Float, yA: Float, punto: Pair<Float, Float>): Float {
            val dx = punto.first - xA
            val dy = punto.second - yA
            // This is the straight-line distance in canvas px.
            return sqrt(dx * dx + dy * dy)
        }
    }
}
