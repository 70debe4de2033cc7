package com.briretix.tallycast.core

/** The built-in scenes, each laid out for every orientation. */
object EscenasDeFabrica {

    /**
     * Ids of the built-in scenes. enVivo and activasDeFabrica are picked by deFabrica and activa,
     * not by these ids.
     */
    const val ID_PREVIA = "previa"
    const val ID_EN_VIVO = "en-vivo"
    const val ID_PAUSA = "pausa"
    const val ID_FINAL = "final"

    /** Width-to-height proportion of the label box. */
    private const val PROPORCION_DE_TEXTO_ETIQUETA = 6.5f

    /** Width-to-height proportion of a medium-size text box. */
    private const val PROPORCION_DE_TEXTO_MEDIANO = 6f

    /** Width-to-height proportion of a large text box. */
    private const val PROPORCION_DE_TEXTO_GRANDE = 8f

    /** Width-to-height proportion of the teams laid out in a row. */
    private const val PROPORCION_DE_EQUIPOS_FILA = 2.1f

    /** Width-to-height proportion of the teams laid out as a list. */
    private const val PROPORCION_DE_EQUIPOS_LISTA = 2.4f

    /** The built-in scene set, in order. */
    fun escenasIniciales(): List<Escena> = listOf(
        sinCamara(ID_PREVIA, "Previa", EscenaDeFabrica.PREVIA, ::previa),
        Escena(
            id = ID_EN_VIVO,
            nombre = "En vivo",
            deFabrica = EscenaDeFabrica.EN_VIVO,
            conCamara = true,
            activa = true,
            fondo = Fondo.Equipos,
            capas = mapOf(
                Orientacion.HORIZONTAL to CapaDeFabrica.ELEMENTOS,
                Orientacion.VERTICAL to CapaDeFabrica.ELEMENTOS_VERTICAL,
            ),
        ),
        sinCamara(ID_PAUSA, "Pausa", EscenaDeFabrica.PAUSA, ::pausa),
        sinCamara(ID_FINAL, "Final", EscenaDeFabrica.FINAL, ::final),
    )

    /** The built-in live scene. */
    val enVivo: Escena = escenasIniciales().first { it.deFabrica == EscenaDeFabrica.EN_VIVO }

    /** The built-in scenes that start out active. */
    val activasDeFabrica: List<Escena> = escenasIniciales().filter { it.activa }

    /** A scene without camera whose per-orientation layers are built by [capa]. */
    private fun sinCamara(
        id: String,
        nombre: String,
        deFabrica: EscenaDeFabrica,
        capa: (Orientacion) -> List<ElementoDeLaCapa>,
    ) = Escena(
        id = id,
        nombre = nombre,
        deFabrica = deFabrica,
        conCamara = false,
        activa = true,
        fondo = Fondo.Equipos,
        capas = Orientacion.entries.associateWith(capa),
    )

    /** Pre-match card: label, teams in a row without result, and a large title. */
    internal fun previa(o: Orientacion): List<ElementoDeLaCapa> = listOf(
        etiqueta(o, "Previa"),
        equipos(o, DisposicionDeLosEquipos.FILA, NombresDelMarcador.COMPLETO, resultado = false),
        titulo(o, "En breve comenzamos", TamanoDeTexto.GRANDE),
    )

    /** Mid-match break: the period label, short team names with the result, and a large title.
     * `{periodo}` is filled in with the current period. */
    internal fun pausa(o: Orientacion): List<ElementoDeLaCapa> = listOf(
        etiqueta(o, "{periodo}"),
        equipos(o, DisposicionDeLosEquipos.FILA, NombresDelMarcador.CORTO, resultado = true),
        titulo(o, "Volvemos enseguida", TamanoDeTexto.GRANDE),
    )

    /** Final card: "Final" label, the teams as a list with the result, and a medium closing line. */
    internal fun final(o: Orientacion): List<ElementoDeLaCapa> {
        // Each element has its own box per orientation, because lugar derives the height from the
        // canvas aspect.
        val h = o.esHorizontal
        return listOf(
            etiqueta(o, "Final"),
            Equipos(
                rol = Rol.EQUIPOS,
                id = "equipos",
                disposicion = DisposicionDeLosEquipos.LISTA,
                nombres = NombresDelMarcador.COMPLETO,
                resultado = true,
                lugar = if (h) lugar(o, x = 30f, y = 31f, anchoPct = 40f, proporcion = PROPORCION_DE_EQUIPOS_LISTA)
                else lugar(o, x = 12f, y = 37f, anchoPct = 76f, proporcion = PROPORCION_DE_EQUIPOS_LISTA),
            ),
            Texto(
                rol = Rol.TITULO,
                id = "titulo",
                texto = "Gracias por acompañarnos",
                tamano = TamanoDeTexto.MEDIANO,
                color = ColorDeTexto.BLANCO,
                lugar = if (h) lugar(o, x = 20f, y = 67f, anchoPct = 60f, proporcion = PROPORCION_DE_TEXTO_MEDIANO)
                else lugar(o, x = 12f, y = 62f, anchoPct = 76f, proporcion = PROPORCION_DE_TEXTO_MEDIANO),
            ),
        )
    }

    /** The small label at the top. */
    private fun etiqueta(o: Orientacion, texto: String): Texto {
        // Every scene's label uses the id "etiqueta" and the same box, so a change here moves the
        // label in Previa, Pausa and Final.
        val h = o.esHorizontal
        return Texto(
            rol = Rol.ETIQUETA,
            id = "etiqueta",
            texto = texto,
            tamano = TamanoDeTexto.ETIQUETA,
            color = ColorDeTexto.BLANCO,
            lugar = if (h) lugar(o, x = 44f, y = 19f, anchoPct = 12f, proporcion = PROPORCION_DE_TEXTO_ETIQUETA)
            else lugar(o, x = 36f, y = 28f, anchoPct = 28f, proporcion = PROPORCION_DE_TEXTO_ETIQUETA),
        )
    }

    /** The centered teams (optionally with the result) in the given [disposicion]. */
    private fun equipos(
        o: Orientacion,
        disposicion: DisposicionDeLosEquipos,
        nombres: NombresDelMarcador,
        resultado: Boolean,
    ): Equipos {
        val h = o.esHorizontal
        // Previa and Pausa share this box whatever the disposicion. Final builds its own LISTA
        // box, so changing this one does not move Final's teams.
        val lugarEq = if (h) lugar(o, x = 30f, y = 28f, anchoPct = 40f, proporcion = PROPORCION_DE_EQUIPOS_FILA)
        else lugar(o, x = 9f, y = 36f, anchoPct = 82f, proporcion = PROPORCION_DE_EQUIPOS_FILA)
        return Equipos(
            rol = Rol.EQUIPOS,
            id = "equipos",
            disposicion = disposicion,
            nombres = nombres,
            resultado = resultado,
            lugar = lugarEq,
        )
    }

    /** The title near the bottom. */
    private fun titulo(o: Orientacion, texto: String, tamano: TamanoDeTexto): Texto {
        val h = o.esHorizontal
        // Only GRANDE gets the large proportion. Every other size, ETIQUETA included, falls back
        // to the medium one.
        val prop = if (tamano == TamanoDeTexto.GRANDE) PROPORCION_DE_TEXTO_GRANDE else PROPORCION_DE_TEXTO_MEDIANO
        return Texto(
            rol = Rol.TITULO,
            id = "titulo",
            texto = texto,
            tamano = tamano,
            color = ColorDeTexto.BLANCO,
            lugar = if (h) lugar(o, x = 20f, y = 68f, anchoPct = 60f, proporcion = prop)
            else lugar(o, x = 12f, y = 66f, anchoPct = 76f, proporcion = prop),
        )
    }

    /**
     * A percent-of-canvas lugar: [x]/[y] are the top-left and [anchoPct] the width in
     * percent, and the height is derived from the canvas aspect so the box keeps the pixel
     * proportion [proporcion] (width ÷ height) in every orientation.
     */
    private fun lugar(o: Orientacion, x: Float, y: Float, anchoPct: Float, proporcion: Float): LugarEnElCuadro {
        // Canvas width over height. The box height is stored as a fraction of the canvas height,
        // so this factor keeps the pixel proportion.
        val relPorAncho = o.ancho / o.alto.toFloat()
        val anchoRel = anchoPct / 100f
        // Worked case on a 16:9 canvas with anchoPct 40 and proporcion 2.1: ancho 0.4, alto 0.4 ×
        // 1.778 / 2.1 ≈ 0.339. That gives 0.4·W over 0.339·H, which is about 2.1 : 1 in pixels.
        return LugarEnElCuadro(x = x / 100f, y = y / 100f, ancho = anchoRel, alto = anchoRel * relPorAncho / proporcion).acotado()
    }
}
