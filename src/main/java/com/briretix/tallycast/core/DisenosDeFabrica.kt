/*
 * Holds the preset layouts for scenes with and without a camera, and places scene elements
 * according to one of them. para picks the list from the scene's camera flag. aplicar walks each
 * orientation's layer list, looks up each element's role in the chosen layout and rebuilds its
 * place through lugar. lugar turns the percentage x, y and width into frame fractions and derives
 * the height from the orientation's width-to-height ratio and the element's proportion from
 * proporcionDe, so a layout stores no heights. A marker's style is replaced before its proportion
 * is read.
 */
package com.briretix.tallycast.core

/**
 * Los diseños base que el usuario puede calcar. Cada rol lleva su lugar en
 * vertical y en horizontal, y el diseño se aplica a las dos orientaciones a la vez.
 */
object DisenosDeFabrica {

    /** Los diseños que se ofrecen para una escena sin cámara. */
    val dePlaca: List<DisenoDeFabrica> = listOf(
        // ---- Centrada ----
        DisenoDeFabrica(
            "centrada",
            "Centrada",
            false,
            lugares = mapOf(
                Rol.ETIQUETA to par(
                    vertical = p(36f, 28f, 28f),
                    horizontal = p(44f, 19f, 12f),
                ),
                Rol.EQUIPOS to par(
                    vertical = p(9f, 36f, 82f),
                    horizontal = p(30f, 28f, 40f),
                ),
                Rol.TITULO to par(
                    vertical = p(12f, 66f, 76f),
                    horizontal = p(20f, 68f, 60f),
                ),
                Rol.PRESENTADO to par(
                    vertical = p(35f, 74f, 30f),
                    horizontal = p(44f, 74f, 12f),
                ),
                Rol.CARRUSEL to par(
                    vertical = p(35f, 77.5f, 30f),
                    horizontal = p(44f, 78f, 12f),
                ),
            ),
        ),
        // ---- Franja abajo ----
        DisenoDeFabrica(
            "abajo",
            "Franja abajo",
            false,
            lugares = mapOf(
                Rol.EQUIPOS to par(
                    vertical = p(9f, 14f, 82f),
                    horizontal = p(30f, 10f, 40f),
                ),
                Rol.ETIQUETA to par(
                    vertical = p(9f, 58f, 28f),
                    horizontal = p(8f, 60f, 12f),
                ),
                Rol.TITULO to par(
                    vertical = p(9f, 63f, 82f),
                    horizontal = p(8f, 66f, 60f),
                ),
                Rol.PRESENTADO to par(
                    vertical = p(9f, 78.5f, 26f),
                    horizontal = p(78f, 66f, 14f),
                ),
                Rol.CARRUSEL to par(
                    vertical = p(9f, 82f, 26f),
                    horizontal = p(78f, 70f, 14f),
                ),
            ),
        ),
        // ---- A un lado ----
        DisenoDeFabrica(
            "lado",
            "A un lado",
            false,
            lugares = mapOf(
                Rol.ETIQUETA to par(
                    vertical = p(9f, 22f, 28f),
                    horizontal = p(8f, 14f, 12f),
                ),
                Rol.EQUIPOS to par(
                    vertical = p(9f, 29f, 64f),
                    horizontal = p(8f, 24f, 38f),
                ),
                Rol.TITULO to par(
                    vertical = p(9f, 55f, 72f),
                    horizontal = p(52f, 36f, 40f),
                ),
                Rol.PRESENTADO to par(
                    vertical = p(9f, 76.5f, 26f),
                    horizontal = p(52f, 66f, 14f),
                ),
                Rol.CARRUSEL to par(
                    vertical = p(9f, 80f, 26f),
                    horizontal = p(52f, 70f, 14f),
                ),
            ),
        ),
    )

    /** Los diseños que se ofrecen para una escena con cámara. */
    val deCamara: List<DisenoDeFabrica> = listOf(
        // ---- Barra arriba ----
        DisenoDeFabrica(
            "barra",
            "Barra arriba",
            true,
            lugares = mapOf(
                Rol.MARCADOR to par(
                    vertical = p(4f, 3f, 92f),
                    horizontal = p(2f, 4f, 46f),
                ),
                Rol.LOGO to par(
                    vertical = p(83f, 11f, 13f),
                    horizontal = p(92f, 4f, 6f),
                ),
                Rol.CARRUSEL to par(
                    vertical = p(60f, 84f, 36f),
                    horizontal = p(80f, 74f, 18f),
                ),
            ),
            estiloDelMarcador = EstiloMarcador.BARRA,
        ),
        // ---- En la esquina ----
        DisenoDeFabrica(
            "compacto",
            "En la esquina",
            true,
            lugares = mapOf(
                Rol.MARCADOR to par(
                    vertical = p(4f, 3f, 46f),
                    horizontal = p(2f, 4f, 22f),
                ),
                Rol.LOGO to par(
                    vertical = p(83f, 3f, 13f),
                    horizontal = p(92f, 4f, 6f),
                ),
                Rol.CARRUSEL to par(
                    vertical = p(4f, 84f, 36f),
                    horizontal = p(2f, 74f, 18f),
                ),
            ),
            estiloDelMarcador = EstiloMarcador.COMPACTO,
        ),
        // ---- Barra abajo ----
        DisenoDeFabrica(
            "abajo",
            "Barra abajo",
            true,
            lugares = mapOf(
                Rol.MARCADOR to par(
                    vertical = p(4f, 90f, 92f),
                    horizontal = p(27f, 86f, 46f),
                ),
                Rol.LOGO to par(
                    vertical = p(83f, 3f, 13f),
                    horizontal = p(92f, 4f, 6f),
                ),
                Rol.CARRUSEL to par(
                    vertical = p(60f, 3f, 36f),
                    horizontal = p(80f, 4f, 18f),
                ),
            ),
            estiloDelMarcador = EstiloMarcador.BARRA,
        ),
    )

    /**
     * The choice rests only on conCamara: a camera scene is offered barra, compacto and abajo, and
     * a plate scene centrada, abajo and lado. The id abajo appears in both lists.
     */
    fun para(escena: Escena): List<DisenoDeFabrica> =
        if (escena.conCamara) deCamara else dePlaca

    /**
     * Acomoda los elementos de la escena según el diseño, en todas las
     * orientaciones a la vez.
     */
    fun aplicar(escena: Escena, diseno: DisenoDeFabrica): Escena {
        // Every Orientacion entry gets a list in the result, and an orientation with no layers in
        // the scene becomes an empty list instead of being dropped.
        val capas = Orientacion.entries.associateWith { orientacion ->
            val estaOrientacion = escena.capas[orientacion].orEmpty()
            // The list keeps its order, so only places and marker style change.
            estaOrientacion.map { elemento ->
                var calcado = elemento
                // Un rol que el diseño no trae deja el elemento donde estaba.
                val pareja = diseno.lugares[elemento.rol]
                // An element with a null role also finds no pair here and passes through
                // untouched.
                if (pareja != null) {
                    // The style is set before proporcionDe runs below because the marker's height
                    // depends on it. BARRA gives 8.2 and COMPACTO 2.9, so the same width yields
                    // heights nearly three times apart.
                    if (calcado is Marcador && diseno.estiloDelMarcador != null) {
                        // El marcador entra con el estilo que el diseño le eligió.
                        calcado = calcado.copy(estilo = diseno.estiloDelMarcador)
                    }
                    // en picks the vertical or horizontal percentages for this orientation, so one
                    // call places both orientations with their own positions.
                    calcado = calcado.enElLugar(lugar(orientacion, pareja.en(orientacion), proporcionDe(calcado)))
                }
                calcado
            }
        }
        // Only the layers are replaced, and every other field of the scene is copied as is.
        return escena.copy(capas = capas)
    }

    /**
     * Convierte el lugar en porcentajes a coordenadas del cuadro. El alto sale
     * del ancho, de la relación de la orientación y de la proporción del elemento.
     */
    fun lugar(orientacion: Orientacion, relativo: LugarRelativo, proporcion: Float): LugarEnElCuadro {
        // This is frame width over height, for example 1080/1920 = 0.5625 for a 1080 by 1920
        // orientation. It turns a width fraction of the frame into a height fraction.
        val deAnchoAAlto = orientacion.ancho.toFloat() / orientacion.alto
        val ancho = relativo.ancho / 100f
        // In that orientation, Equipos in FILA at 82% width gives ancho 0.82 and alto 0.82 ×
        // 0.5625 / 2.1 ≈ 0.22 of the frame height, before acotado.
        return LugarEnElCuadro(
            relativo.x / 100f,
            relativo.y / 100f,
            ancho,
            ancho * deAnchoAAlto / proporcion,
        ).acotado()
    }

    /**
     * Cuánto mide el elemento de ancho por cada unidad de alto.
     */
    fun proporcionDe(elemento: ElementoDeLaCapa): Float = when (elemento) {
        is Texto -> when (elemento.tamano) {
            // These are widths per unit of height. CHICO at 9 gets the flattest box for a given
            // width, and GRANDE at 8 a slightly taller one.
            TamanoDeTexto.GRANDE -> 8.0f / 1f
            TamanoDeTexto.MEDIANO -> 6.0f / 1f
            TamanoDeTexto.CHICO -> 9.0f / 1f
            TamanoDeTexto.ETIQUETA -> 6.5f / 1f
        }
        is Equipos -> when (elemento.disposicion) {
            // A LISTA box comes out a little flatter than a FILA box of the same width.
            DisposicionDeLosEquipos.FILA -> 2.1f
            DisposicionDeLosEquipos.LISTA -> 2.4f
        }
        is Marcador -> when (elemento.estilo) {
            // BARRA is the widest marker shape, and the layouts that use it give it the widest
            // boxes: 92% vertical and 46% horizontal.
            EstiloMarcador.BARRA -> 8.2f
            EstiloMarcador.COMPACTO -> 2.9f
            EstiloMarcador.ESQUINA -> 4.2f
        }
        // Casi 16:9.
        is Carrusel -> 1.78f
        is Imagen -> 1f
    }

    /**
     * The arguments are percentages of the frame, and lugar divides them by 100.
     */
    private fun p(
        x: Float,
        y: Float,
        ancho: Float,
    ) = LugarRelativo(x, y, ancho)

    /**
     * The vertical place comes first, and ParDeLugares.en later returns the one that matches an
     * orientation.
     */
    private fun par(vertical: LugarRelativo, horizontal: LugarRelativo) =
        ParDeLugares(vertical, horizontal)
}
