package com.briretix.tallycast.core

/**
 * Convierte los elementos de una capa a texto legible y de regreso. Una línea por elemento, campos separados
 * por |. Soporta cinco tipos (carrusel, marcador, texto, imagen y equipos); las líneas malformadas o de tipo
 * desconocido se descartan sin romper el resto. Puro Kotlin, sin Android.
 */
object CapaCodec {

    /**
     * These names are the first field of every saved line. Renaming one makes existing lines of
     * that type unreadable, and they are silently dropped.
     */
    private const val TIPO_CARRUSEL = "carrusel"
    private const val TIPO_MARCADOR = "marcador"
    private const val TIPO_TEXTO = "texto"
    private const val TIPO_IMAGEN = "imagen"
    private const val TIPO_EQUIPOS = "equipos"

    /**
     * These are the minimum field counts accepted when reading, not the counts written. A carrusel
     * is written with 14 fields and a marcador with 16. So a carrusel line without its trailing
     * rol still loads, and so does a marcador line without any of fields 8 to 15.
     */
    private const val CAMPOS_DEL_CARRUSEL = 13
    private const val CAMPOS_DEL_MARCADOR = 8
    private const val CAMPOS_DEL_TEXTO = 13
    private const val CAMPOS_DE_LA_IMAGEN = 12
    private const val CAMPOS_DE_EQUIPOS = 13

    /**
     * Only texto, imagen and equipos carry a version, as their second field. A line with any other
     * value is dropped, not migrated.
     */
    private const val VERSION_DE_TEXTO = "1"
    private const val VERSION_DE_IMAGEN = "1"
    private const val VERSION_DE_EQUIPOS = "1"
    private const val SEPARADOR_DE_IMAGENES = ","

    /** Serializa todos los elementos de la capa. */
    fun encode(elementos: List<ElementoDeLaCapa>): String =
        elementos.joinToString("\n") { elemento ->
            when (elemento) {
                is Carrusel -> codificarCarrusel(elemento.acotado())
                is Marcador -> codificarMarcador(elemento.acotado())
                is Texto -> codificarTexto(elemento.acotado())
                is Imagen -> codificarImagen(elemento.acotado())
                is Equipos -> codificarEquipos(elemento.acotado())
            }
        }

    /** Reconstruye la lista desde las líneas guardadas. Las malformadas se ignoran. */
    fun decode(texto: String): List<ElementoDeLaCapa> {
        // Blank input and blank lines yield no elements. Every other line either decodes or is
        // skipped on its own without affecting the rest. Lines end only at the "\n" that encode
        // writes; a "\r" stays inside a text.
        if (texto.isBlank()) return emptyList()
        return texto.split('\n').asSequence()
            .filter { it.isNotBlank() }
            .mapNotNull { decodificarLinea(it) }
            .toList()
    }

    /**
     * Un carrusel se escribe con 14 campos: tipo, id, imágenes separadas por coma, intervalo, sentido,
     * encuadre, lugar, opacidad, visibilidad, un campo vacío y el rol. El carrusel va acotado antes de
     * escribirlo.
     */
    private fun codificarCarrusel(carrusel: Carrusel): String = listOf(
        TIPO_CARRUSEL,
        carrusel.id,
        carrusel.imagenes.joinToString(SEPARADOR_DE_IMAGENES),
        carrusel.intervaloMs.toString(),
        carrusel.sentido.name,
        carrusel.encuadre.name,
        carrusel.lugar.x.toString(),
        carrusel.lugar.y.toString(),
        carrusel.lugar.ancho.toString(),
        carrusel.lugar.alto.toString(),
        carrusel.opacidad.toString(),
        carrusel.visible.toString(),
        "",
        carrusel.rol?.name ?: "",
    ).joinToString("|")

    /** Un marcador SIEMPRE se escribe con 16 campos y no hereda defaults en silencio. */
    private fun codificarMarcador(marcador: Marcador): String = listOf(
        TIPO_MARCADOR,
        marcador.id,
        marcador.lugar.x.toString(),
        marcador.lugar.y.toString(),
        marcador.lugar.ancho.toString(),
        marcador.lugar.alto.toString(),
        marcador.opacidad.toString(),
        marcador.visible.toString(),
        marcador.estilo.name,
        marcador.escudos.toString(),
        marcador.nombres.name,
        marcador.periodo.toString(),
        marcador.reloj.toString(),
        marcador.bases.toString(),
        marcador.cuenta.toString(),
        marcador.rol?.name ?: "",
    ).joinToString("|")

    /**
     * Un texto SIEMPRE se escribe con 13 campos; el segundo es la versión. El texto va escapado, así un
     * rótulo con saltos o barras sobrevive, y el elemento va acotado antes de escribirlo.
     */
    private fun codificarTexto(texto: Texto): String = listOf(
        TIPO_TEXTO,
        VERSION_DE_TEXTO,
        texto.id,
        // FieldCodec escapa el texto para que el renglón separe bien los campos.
        FieldCodec.escape(texto.texto),
        texto.tamano.name,
        texto.color.name,
        texto.lugar.x.toString(),
        texto.lugar.y.toString(),
        texto.lugar.ancho.toString(),
        texto.lugar.alto.toString(),
        texto.opacidad.toString(),
        texto.visible.toString(),
        texto.rol?.name ?: "",
    ).joinToString("|")

    /**
     * Follows codificarTexto: the version comes second and the file name is escaped by FieldCodec.
     * It writes 12 fields, and reading requires all of them, with rol last at index 11.
     */
    private fun codificarImagen(imagen: Imagen): String = listOf(
        TIPO_IMAGEN,
        VERSION_DE_IMAGEN,
        imagen.id,
        FieldCodec.escape(imagen.archivo),
        imagen.encuadre.name,
        imagen.lugar.x.toString(),
        imagen.lugar.y.toString(),
        imagen.lugar.ancho.toString(),
        imagen.lugar.alto.toString(),
        imagen.opacidad.toString(),
        imagen.visible.toString(),
        imagen.rol?.name ?: "",
    ).joinToString("|")

    private fun codificarEquipos(equipos: Equipos): String = listOf(
        TIPO_EQUIPOS,
        VERSION_DE_EQUIPOS,
        equipos.id,
        equipos.disposicion.name,
        equipos.nombres.name,
        equipos.resultado.toString(),
        equipos.lugar.x.toString(),
        equipos.lugar.y.toString(),
        equipos.lugar.ancho.toString(),
        equipos.lugar.alto.toString(),
        equipos.opacidad.toString(),
        equipos.visible.toString(),
        equipos.rol?.name ?: "",
    ).joinToString("|")

    private fun decodificarLinea(linea: String): ElementoDeLaCapa? {
        val campos = FieldCodec.split(linea)
        // An empty field list also returns null here, so the line is dropped instead of being
        // matched against a type.
        return when (campos.firstOrNull() ?: return null) {
            TIPO_CARRUSEL -> decodificarCarrusel(campos)
            TIPO_MARCADOR -> decodificarMarcador(campos)
            TIPO_TEXTO -> decodificarTexto(campos)
            TIPO_IMAGEN -> decodificarImagen(campos)
            TIPO_EQUIPOS -> decodificarEquipos(campos)
            else -> null
        }
    }

    /**
     * Un carrusel exige id, intervalo, sentido, encuadre, lugar y opacidad válidos. El rol es opcional: si
     * falta o no se reconoce, queda como [Rol.CARRUSEL].
     */
    private fun decodificarCarrusel(campos: List<String>): ElementoDeLaCapa? {
        // A line with fewer fields is dropped whole; nothing is filled in from defaults for
        // carrusel.
        if (campos.size < CAMPOS_DEL_CARRUSEL) return null
        if (campos[1].isBlank()) return null

        val id = campos[1]
        val intervaloMs = campos[3].toLongOrNull() ?: return null
        val sentido = SentidoDelSlide.entries.firstOrNull { it.name == campos[4] } ?: return null
        val encuadre = Encuadre.entries.firstOrNull { it.name == campos[5] } ?: return null
        val x = campos[6].toFloatOrNull() ?: return null
        val y = campos[7].toFloatOrNull() ?: return null
        val ancho = campos[8].toFloatOrNull() ?: return null
        val alto = campos[9].toFloatOrNull() ?: return null
        val opacidad = campos[10].toFloatOrNull() ?: return null
        // visible accepts exactly "true" or "false". Anything else hides the element instead of
        // dropping the line, and every decoder does the same.
        val visible = campos[11].toBooleanStrictOrNull() ?: false

        // An empty image list is written as an empty string and reads back empty because blank
        // pieces are filtered. For example, "a,,b" reads as [a, b].
        val imagenes = campos[2].split(SEPARADOR_DE_IMAGENES).filter { it.isNotBlank() }
        // The place is bounded before building, and the whole carrusel is bounded again by
        // acotado() at the end.
        val lugar = LugarEnElCuadro(x, y, ancho, alto).acotado()
        // Index 12 holds the empty placeholder written by codificarCarrusel and is never read. The
        // rol sits at 13, so a 13-field line falls back to Rol.CARRUSEL.
        val rol = campos.getOrNull(13)?.let(::rol) ?: Rol.CARRUSEL

        return Carrusel(
            id = id,
            imagenes = imagenes,
            intervaloMs = intervaloMs,
            sentido = sentido,
            encuadre = encuadre,
            lugar = lugar,
            opacidad = opacidad,
            visible = visible,
            rol = rol,
        ).acotado()
    }

    /**
     * Un marcador viejo entra CON sus valores por defecto, y cualquier campo opcional que se reconozca pisa
     * el default. Un id en blanco pasa a ser el nombre del tipo; sin rol reconocido queda [Rol.MARCADOR].
     */
    private fun decodificarMarcador(campos: List<String>): ElementoDeLaCapa? {
        if (campos.size < CAMPOS_DEL_MARCADOR) return null

        val x = campos[2].toFloatOrNull() ?: return null
        val y = campos[3].toFloatOrNull() ?: return null
        val ancho = campos[4].toFloatOrNull() ?: return null
        val alto = campos[5].toFloatOrNull() ?: return null
        val opacidad = campos[6].toFloatOrNull() ?: return null
        val visible = campos[7].toBooleanStrictOrNull() ?: false

        // A fresh Marcador supplies each field past index 7 that is missing or unreadable.
        val defaults = Marcador()
        // Unlike the other types, a blank id is accepted and replaced by the type name. Several
        // such marcadores therefore all get the id "marcador".
        val id = campos[1].ifBlank { TIPO_MARCADOR }
        // Un valor de enum desconocido o ausente se cae al default en vez de descartar todo el marcador.
        val estilo = campos.getOrNull(8)?.let { nombre ->
            EstiloMarcador.entries.firstOrNull { it.name == nombre }
        } ?: defaults.estilo
        val escudos = campos.getOrNull(9)?.toBooleanStrictOrNull() ?: defaults.escudos
        val nombres = campos.getOrNull(10)?.let { nombre ->
            NombresDelMarcador.entries.firstOrNull { it.name == nombre }
        } ?: defaults.nombres
        val periodo = campos.getOrNull(11)?.toBooleanStrictOrNull() ?: defaults.periodo
        val reloj = campos.getOrNull(12)?.toBooleanStrictOrNull() ?: defaults.reloj
        val bases = campos.getOrNull(13)?.toBooleanStrictOrNull() ?: defaults.bases
        val cuenta = campos.getOrNull(14)?.toBooleanStrictOrNull() ?: defaults.cuenta
        // Bounded here and again through Marcador.acotado() below, the same order as carrusel.
        val lugar = LugarEnElCuadro(x, y, ancho, alto).acotado()
        val rol = campos.getOrNull(15)?.let(::rol) ?: Rol.MARCADOR

        return Marcador(
            id = id,
            estilo = estilo,
            escudos = escudos,
            nombres = nombres,
            periodo = periodo,
            reloj = reloj,
            bases = bases,
            cuenta = cuenta,
            lugar = lugar,
            opacidad = opacidad,
            visible = visible,
            rol = rol,
        ).acotado()
    }

    /** Una versión desconocida o un campo obligatorio inválido descartan la línea. */
    private fun decodificarTexto(campos: List<String>): ElementoDeLaCapa? {
        if (campos.size < CAMPOS_DEL_TEXTO || campos[1] != VERSION_DE_TEXTO) return null
        if (campos[2].isBlank()) return null

        // A return null inside an argument leaves decodificarTexto entirely, so one bad required
        // field drops the whole line. Unlike carrusel and marcador, a missing or unknown rol stays
        // null here.
        return Texto(
            id = campos[2],
            texto = FieldCodec.unescape(campos[3]),
            tamano = TamanoDeTexto.entries.firstOrNull { it.name == campos[4] } ?: return null,
            color = ColorDeTexto.entries.firstOrNull { it.name == campos[5] } ?: return null,
            lugar = decodificarLugar(campos, desde = 6) ?: return null,
            opacidad = campos[10].toFloatOrNull() ?: return null,
            visible = campos[11].toBooleanStrictOrNull() ?: false,
            rol = campos.getOrNull(12)?.let(::rol),
        ).acotado()
    }

    private fun decodificarImagen(campos: List<String>): ElementoDeLaCapa? {
        if (campos.size < CAMPOS_DE_LA_IMAGEN || campos[1] != VERSION_DE_IMAGEN) return null
        if (campos[2].isBlank()) return null

        return Imagen(
            id = campos[2],
            archivo = FieldCodec.unescape(campos[3]),
            encuadre = Encuadre.entries.firstOrNull { it.name == campos[4] } ?: return null,
            lugar = decodificarLugar(campos, desde = 5) ?: return null,
            opacidad = campos[9].toFloatOrNull() ?: return null,
            visible = campos[10].toBooleanStrictOrNull() ?: false,
            rol = campos.getOrNull(11)?.let(::rol),
        ).acotado()
    }

    /**
     * La capa no guarda los nombres de los equipos, solo cómo mostrarlos: disposición, nombres y si se ve
     * el resultado.
     */
    private fun decodificarEquipos(campos: List<String>): ElementoDeLaCapa? {
        if (campos.size < CAMPOS_DE_EQUIPOS || campos[1] != VERSION_DE_EQUIPOS) return null
        if (campos[2].isBlank()) return null

        // resultado is required. Unlike visible, a value other than "true" or "false" drops the
        // line.
        return Equipos(
            id = campos[2],
            disposicion =
                DisposicionDeLosEquipos.entries.firstOrNull { it.name == campos[3] } ?: return null,
            nombres = NombresDelMarcador.entries.firstOrNull { it.name == campos[4] } ?: return null,
            resultado = campos[5].toBooleanStrictOrNull() ?: return null,
            lugar = decodificarLugar(campos, desde = 6) ?: return null,
            opacidad = campos[10].toFloatOrNull() ?: return null,
            visible = campos[11].toBooleanStrictOrNull() ?: false,
            rol = campos.getOrNull(12)?.let(::rol),
        ).acotado()
    }

    /** Los cuatro campos del lugar en el cuadro, a partir de una posición del renglón. */
    private fun decodificarLugar(campos: List<String>, desde: Int): LugarEnElCuadro? {
        // There is no bounds check here. Callers rely on their minimum field count to cover desde
        // + 3; for example, texto reads 6 to 9 from at least 13 fields.
        val x = campos[desde].toFloatOrNull() ?: return null
        val y = campos[desde + 1].toFloatOrNull() ?: return null
        val ancho = campos[desde + 2].toFloatOrNull() ?: return null
        val alto = campos[desde + 3].toFloatOrNull() ?: return null
        return LugarEnElCuadro(x, y, ancho, alto).acotado()
    }

    private inline fun <reified T : Enum<T>> porNombre(nombre: String): T? =
        enumValues<T>().firstOrNull { it.name == nombre }

    /** El rol por nombre. Un rol desconocido no tira el elemento: se queda sin rol. */
    private fun rol(nombre: String): Rol? =
        if (nombre.isBlank()) null else Rol.values().firstOrNull { it.name == nombre }
}
