package com.briretix.tallycast.ui.escenas

import com.briretix.tallycast.core.Carrusel
import com.briretix.tallycast.core.ColorDeTexto
import com.briretix.tallycast.core.ConjuntoDeEscenas
import com.briretix.tallycast.core.DisenoDeFabrica
import com.briretix.tallycast.core.DisenosDeFabrica
import com.briretix.tallycast.core.DisposicionDeLosEquipos
import com.briretix.tallycast.core.ElementoDeLaCapa
import com.briretix.tallycast.core.Encuadre
import com.briretix.tallycast.core.Equipos
import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.EstiloMarcador
import com.briretix.tallycast.core.Fondo
import com.briretix.tallycast.core.Imagen
import com.briretix.tallycast.core.LugarEnElCuadro
import com.briretix.tallycast.core.LugarRelativo
import com.briretix.tallycast.core.Marcador
import com.briretix.tallycast.core.NombresDelMarcador
import com.briretix.tallycast.core.Orientacion
import com.briretix.tallycast.core.SentidoDelSlide
import com.briretix.tallycast.core.TamanoDeTexto
import com.briretix.tallycast.core.Texto
import com.briretix.tallycast.core.enElLugar

/** Deja el elemento con la opacidad dada (de 0 a 1) sin tocar nada más. */
internal fun ElementoDeLaCapa.conLaOpacidad(opacidad: Float): ElementoDeLaCapa {
    // Values are clamped, so 1.5 becomes 1 and −0.2 becomes 0.
    val opacidad = opacidad.coerceIn(0f, 1f)
    // This `when` has no `else`, so every kind of element must have its own branch here.
    return when (this) {
        is Carrusel -> copy(opacidad = opacidad)
        is Marcador -> copy(opacidad = opacidad)
        is Texto -> copy(opacidad = opacidad)
        is Imagen -> copy(opacidad = opacidad)
        is Equipos -> copy(opacidad = opacidad)
    }
}

/** Deja el elemento visible o invisible sin tocar nada más. */
internal fun ElementoDeLaCapa.conVisibilidad(visible: Boolean): ElementoDeLaCapa =
    when (this) {
        is Carrusel -> copy(visible = visible)
        is Marcador -> copy(visible = visible)
        is Texto -> copy(visible = visible)
        is Imagen -> copy(visible = visible)
        is Equipos -> copy(visible = visible)
    }

/**
 * El estado del editor de escenas: la escena original, el borrador que se edita antes de
 * guardarlo y la orientación que se está editando. Es un valor inmutable.
 */
data class ModeloDelEditorDeEscena(
    val original: Escena,
    val borrador: Escena,
    val orientacion: Orientacion = Orientacion.HORIZONTAL,
) {

    /**
     * The id is taken from the original, so it stays fixed while the draft is edited.
     */
    val id: String get() = original.id

    val nombre: String get() = borrador.nombre

    /** Una escena sin fábrica: la del usuario, que es la única que puede renombrarse. */
    val esPropia: Boolean get() = borrador.deFabrica == null

    /**
     * This is data-class equality. Edits that bring every value back to the original count as no
     * changes.
     */
    val hayCambios: Boolean get() = borrador != original

    //region La orientación que se está editando

    /** Los elementos de la capa de la orientación editada, del fondo al frente. */
    val elementos: List<ElementoDeLaCapa> get() = borrador.capas[orientacion].orEmpty()

    /** Los diseños de fábrica disponibles para el borrador. */
    val disenos: List<DisenoDeFabrica> get() = DisenosDeFabrica.para(borrador)

    /** El mismo modelo editando otra orientación. */
    fun conOrientacion(nueva: Orientacion): ModeloDelEditorDeEscena =
        if (nueva == orientacion) this else copy(orientacion = nueva)

    //endregion

    //region Los elementos

    /** Los tipos que se pueden agregar ahora: el marcador solo uno, y solo con cámara. */
    fun tiposDisponibles(): List<TipoDeElemento> =
        TipoDeElemento.entries.filter { puedeAgregar(it) }

    fun puedeAgregar(tipo: TipoDeElemento): Boolean = when (tipo) {
        // The marker count is checked only in the edited orientation.
        TipoDeElemento.MARCADOR -> borrador.conCamara && elementos.none { it is Marcador }
        else -> true
    }

    /** Se puede quitar cualquier elemento existente salvo el marcador. */
    fun puedeQuitar(id: String): Boolean =
        elementos.any { it.id == id } && elementos.none { it.id == id && it is Marcador }

    /**
     * This is false for an unknown id, because a missing element gives null, not false.
     */
    fun estaOculto(id: String): Boolean = elementos.find { it.id == id }?.visible == false

    //endregion

    //region Las operaciones

    /** Agrega un elemento nuevo al frente, con un lugar inicial para cada orientación. */
    fun agregar(tipo: TipoDeElemento): ModeloDelEditorDeEscena {
        // Disallowed types are ignored, not reported.
        if (!puedeAgregar(tipo)) return this
        // The new element is a single value added to every orientation, so it has the same id in
        // each. Only its position differs.
        val nuevo = nuevoElemento(tipo)
        // El mismo elemento en cada orientación, cada uno en el lugar inicial de esa orientación.
        val capas = Orientacion.entries.associateWith { orientacion ->
            borrador.capas[orientacion].orEmpty() +
                nuevo.enElLugar(
                    DisenosDeFabrica.lugar(
                        orientacion,
                        lugarInicial(tipo, orientacion),
                        DisenosDeFabrica.proporcionDe(nuevo),
                    ),
                )
        }
        // The new element is appended at the end of each list, which is the front of the stack.
        return copy(borrador = borrador.copy(capas = capas))
    }

    /** Quita un elemento de todas las orientaciones. El marcador no se quita. */
    fun quitar(id: String): ModeloDelEditorDeEscena {
        // An unknown id or the marker leaves the model unchanged.
        if (!puedeQuitar(id)) return this
        val capas = Orientacion.entries.associateWith { orientacion ->
            borrador.capas[orientacion].orEmpty().filter { it.id != id }
        }
        return copy(borrador = borrador.copy(capas = capas))
    }

    /** Oculta o muestra un elemento sin quitarlo, en todas las orientaciones. */
    fun ocultar(id: String, oculto: Boolean): ModeloDelEditorDeEscena =
        cambiar(id) { it.conVisibilidad(!oculto) }

    fun alternarVisibilidad(id: String): ModeloDelEditorDeEscena {
        // An unknown id leaves the model unchanged. A visible element gets hidden and a hidden one
        // gets shown.
        val visible = elementos.find { it.id == id }?.visible ?: return this
        return ocultar(id, oculto = visible)
    }

    /**
     * Sube una capa en la lista de capas: queda por encima de lo que tenía encima (la lista apila
     * al fondo primero, así que las capas de arriba son las que se pintan sobre el resto).
     */
    fun alFrente(id: String): ModeloDelEditorDeEscena = mover(id, +1)

    /** Baja una capa en la lista de capas: queda por debajo de lo que tenía debajo. */
    fun atras(id: String): ModeloDelEditorDeEscena = mover(id, -1)

    private fun mover(id: String, pasos: Int): ModeloDelEditorDeEscena {
        val desde = elementos.indexOfFirst { it.id == id }
        if (desde < 0) return this
        val hasta = desde + pasos
        // At the top or bottom of the stack, or for an unknown id, the model is returned
        // unchanged.
        if (hasta !in elementos.indices) return this
        // El elemento se mueve igual en las capas de todas las orientaciones.
        val capas = Orientacion.entries.associateWith { orientacion ->
            val lista = borrador.capas[orientacion].orEmpty()
            val i = lista.indexOfFirst { it.id == id }
            if (i < 0) lista else lista.toMutableList().apply {
                val capa = removeAt(i)
                // The bounds above were checked only in the edited orientation. Other
                // orientations may hold a different number of elements, so the target index is
                // clamped again here.
                add((i + pasos).coerceIn(0, size), capa)
            }
        }
        return copy(borrador = borrador.copy(capas = capas))
    }

    /**
     * Mueve una capa a la posición `destino` de la lista, en las capas de todas las
     * orientaciones.
     */
    fun reordenar(id: String, destino: Int): ModeloDelEditorDeEscena {
        val desde = elementos.indexOfFirst { it.id == id }
        if (desde < 0) return this
        // The list is not empty because desde was found, so lastIndex is at least 0 and coerceIn
        // gets a valid range. A destination beyond either end goes to that end.
        val hasta = destino.coerceIn(0, elementos.lastIndex)
        if (hasta == desde) return this
        val capas = Orientacion.entries.associateWith { orientacion ->
            val lista = borrador.capas[orientacion].orEmpty()
            val i = lista.indexOfFirst { it.id == id }
            if (i < 0) lista else lista.toMutableList().apply {
                val capa = removeAt(i)
                // The same absolute index is used in every orientation, even where the element
                // started at another index. After removeAt the list is one shorter, so coerceIn
                // lets the index land at most at the end.
                add(hasta.coerceIn(0, size), capa)
            }
        }
        return copy(borrador = borrador.copy(capas = capas))
    }

    //endregion

    //region Las ediciones

    /**
     * Cambia un elemento en todas las orientaciones. En las que no se están editando, el
     * elemento cambiado conserva el lugar que tenía.
     */
    fun cambiar(id: String, cambio: (ElementoDeLaCapa) -> ElementoDeLaCapa): ModeloDelEditorDeEscena {
        val capas = Orientacion.entries.associateWith { orientacion ->
            borrador.capas[orientacion].orEmpty().map {
                when {
                    it.id != id -> it
                    else -> {
                        val cambiado = cambio(it)
                        // The change function may alter the position, so in the orientations not
                        // being edited the changed element is put back at the position it had
                        // there. Only the edited orientation takes the new position.
                        if (orientacion != this.orientacion) cambiado.enElLugar(it.lugar) else cambiado
                    }
                }
            }
        }
        return copy(borrador = borrador.copy(capas = capas))
    }

    /** Mueve o cambia el tamaño de un elemento, pero solo en la copia de la orientación de la edición. */
    fun cambiarLugar(id: String, lugar: LugarEnElCuadro): ModeloDelEditorDeEscena {
        val capas = Orientacion.entries.associateWith { orientacion ->
            borrador.capas[orientacion].orEmpty().map {
                if (orientacion == this.orientacion && it.id == id) {
                    // Only the copy in the edited orientation moves. The same element in the other
                    // orientations keeps its place.
                    it.enElLugar(lugar.acotado())
                } else {
                    it
                }
            }
        }
        return copy(borrador = borrador.copy(capas = capas))
    }

    /**
     * Cambia el ancho de un elemento en la orientación editada, con el alto derivado de la
     * proporción de su contenido.
     */
    fun cambiarTamano(id: String, ancho: Float): ModeloDelEditorDeEscena {
        val elemento = elementos.find { it.id == id } ?: return this
        // The width is limited to between 0.08 and 1 before the height is derived from it.
        val anchoAcotado = ancho.coerceIn(0.08f, 1f)
        return cambiarLugar(
            id,
            elemento.lugar.copy(
                ancho = anchoAcotado,
                alto = altoDelContenido(anchoAcotado, orientacion, elemento),
            ),
        )
    }

    /** Cambia la opacidad de un elemento en todas las orientaciones. */
    fun cambiarOpacidad(id: String, opacidad: Float): ModeloDelEditorDeEscena =
        cambiar(id) { it.conLaOpacidad(opacidad) }

    /**
     * Edita un elemento y ajusta su alto en cada orientación a la proporción de su contenido,
     * manteniendo el ancho que tiene en ella.
     */
    fun cambiarAjustandoElAlto(
        id: String,
        cambio: (ElementoDeLaCapa) -> ElementoDeLaCapa,
    ): ModeloDelEditorDeEscena {
        // The change goes through cambiar first, so other orientations keep their positions. Then
        // each orientation's height is recomputed from the width it has in that orientation.
        val cambiado = cambiar(id, cambio)
        return cambiado.copy(
            borrador = cambiado.borrador.copy(
                capas = Orientacion.entries.associateWith { orientacion ->
                    cambiado.borrador.capas[orientacion].orEmpty().map {
                        if (it.id != id) {
                            it
                        } else {
                            val alto = altoDelContenido(it.lugar.ancho, orientacion, it)
                            it.enElLugar(it.lugar.copy(alto = alto).acotado())
                        }
                    }
                },
            ),
        )
    }

    /**
     * El alto proporcional para un `ancho` dado: el de la proporción del contenido de [elemento],
     * llevado al aspecto de la `orientacion`.
     */
    private fun altoDelContenido(
        ancho: Float,
        orientacion: Orientacion,
        elemento: ElementoDeLaCapa,
    ): Float {
        val anchoCuadro = orientacion.ancho.toFloat() / orientacion.alto.toFloat()
        // This is the width in units of frame height, divided by the content's width-to-height
        // ratio. For a 16:9 frame, a width of 0.5 and a ratio of 2, the result is 0.5 × 1.78 / 2 ≈
        // 0.44 of the frame height. The result is clamped to 0..1.
        return (ancho * anchoCuadro / DisenosDeFabrica.proporcionDe(elemento)).coerceIn(0f, 1f)
    }

    //endregion

    //region Las plantillas

    fun cambiarFondo(fondo: Fondo): ModeloDelEditorDeEscena =
        copy(borrador = borrador.copy(fondo = fondo))

    /** Aplica un diseño de fábrica al borrador. */
    fun aplicarDiseno(diseno: DisenoDeFabrica): ModeloDelEditorDeEscena =
        copy(borrador = DisenosDeFabrica.aplicar(borrador, diseno))

    fun renombrar(nombre: String): ModeloDelEditorDeEscena {
        // Las de fábrica no se renombran.
        if (!esPropia) return this
        // Surrounding spaces are dropped, and a name that is empty after trimming is ignored.
        val limpio = nombre.trim()
        if (limpio.isEmpty()) return this
        return copy(borrador = borrador.copy(nombre = limpio))
    }

    /** Duplica la escena editada, con los cambios del borrador, dentro de [escenas]. */
    fun duplicar(escenas: List<Escena>, nuevoId: () -> String): List<Escena> =
        ConjuntoDeEscenas.duplicar(
            escenas.map { if (it.id == original.id) borrador else it },
            original.id,
            nuevoId,
        )

    /** Las escenas que quedan luego de quitar a ésta. */
    fun borrar(escenas: List<Escena>): List<Escena> =
        ConjuntoDeEscenas.borrar(escenas, original.id)

    /**
     * The orientation being edited is kept.
     */
    fun descartar(): ModeloDelEditorDeEscena = copy(borrador = original)

    /** La escena para guardar, con los elementos de la orientación editada en sus capas. */
    fun guardar(): Escena = borrador.copy(
        capas = ConjuntoDeEscenas.capasCon(borrador, orientacion, elementos),
    )

    //endregion

    /** Crea un elemento nuevo con valores por defecto aprovechables. */
    private fun nuevoElemento(tipo: TipoDeElemento): ElementoDeLaCapa {
        // The ids come from every orientation, so a new id is unused in all of them, not just in
        // the edited one.
        val ids = borrador.capas.values.flatten().map { it.id }.toSet()
        return when (tipo) {
            // No id is passed here. puedeAgregar allows a marker only when the edited orientation
            // has none.
            TipoDeElemento.MARCADOR -> Marcador(
                estilo = EstiloMarcador.BARRA,
                nombres = NombresDelMarcador.CORTO,
                reloj = true,
                periodo = true,
                escudos = true,
            )
            TipoDeElemento.TEXTO -> Texto(
                id = idLibre("texto", ids),
                texto = "Texto nuevo",
                tamano = TamanoDeTexto.MEDIANO,
                color = ColorDeTexto.BLANCO,
            )
            TipoDeElemento.IMAGEN -> Imagen(
                id = idLibre("imagen", ids),
                encuadre = Encuadre.CONTENER,
            )
            TipoDeElemento.CARRUSEL -> Carrusel(
                id = idLibre("carrusel", ids),
                imagenes = emptyList(),
                intervaloMs = 3_000L,
                sentido = SentidoDelSlide.IZQUIERDA_A_DERECHA,
                encuadre = Encuadre.CUBRIR,
            )
            TipoDeElemento.EQUIPOS -> Equipos(
                id = idLibre("equipos", ids),
                disposicion = DisposicionDeLosEquipos.FILA,
                nombres = NombresDelMarcador.CORTO,
            )
        }
    }

    private fun idLibre(base: String, existentes: Set<String>): String {
        if (base !in existentes) return base
        var numero = 2
        // The numbering starts at 2. If "texto" and "texto-2" exist, the result is "texto-3".
        while ("$base-$numero" in existentes) numero++
        return "$base-$numero"
    }

    /** El lugar inicial de cada tipo, según la orientación. */
    private fun lugarInicial(
        tipo: TipoDeElemento,
        orientacion: Orientacion,
    ): LugarRelativo {
        val (vertical, horizontal) = when (tipo) {
            TipoDeElemento.MARCADOR -> p(4f, 3f, 92f) to p(2f, 4f, 46f)
            TipoDeElemento.TEXTO -> p(10f, 45f, 80f) to p(20f, 44f, 60f)
            TipoDeElemento.IMAGEN -> p(40f, 40f, 20f) to p(45f, 38f, 10f)
            TipoDeElemento.CARRUSEL -> p(25f, 40f, 50f) to p(38f, 35f, 24f)
            TipoDeElemento.EQUIPOS -> p(10f, 40f, 80f) to p(30f, 30f, 40f)
        }
        // Each pair holds the vertical place first and the horizontal place second.
        return if (orientacion.esHorizontal) horizontal else vertical
    }

    // Un lugar por su posición y su ancho; el alto sale del contenido.
    private fun p(x: Float, y: Float, ancho: Float) = LugarRelativo(x, y, ancho)

    /**
     * The draft starts equal to the original, so hayCambios starts false.
     */
    companion object {
        /** El modelo para empezar a editar [escena] en la [orientacion] dada. */
        fun de(escena: Escena, orientacion: Orientacion = Orientacion.HORIZONTAL) =
            ModeloDelEditorDeEscena(original = escena, borrador = escena, orientacion = orientacion)
    }
}
