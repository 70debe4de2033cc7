package com.briretix.tallycast.core

/**
 * Las escenas del productor: la en-vivo es de fábrica (no se borra ni se
 * renombra) y las demás las arma el productor. Funciones puras sobre la lista.
 */
object ConjuntoDeEscenas {

    /**
     * When the list is full, crear and duplicar return it unchanged, so no scene is added and no
     * error is raised.
     */
    private const val LIMITE_DE_ESCENAS = 8

    /** Nace activa, con el fondo de los equipos y las capas vacías. */
    fun crear(escenas: List<Escena>, nombre: String, conCamara: Boolean, nuevoId: () -> String): List<Escena> {
        if (escenas.size >= LIMITE_DE_ESCENAS) return escenas
        val nueva = Escena(
            id = nuevoId(),
            nombre = nombre,
            deFabrica = null,
            conCamara = conCamara,
            activa = true,
            fondo = Fondo.Equipos,
            capas = capasVacias(),
        )
        return escenas + nueva
    }

    /** Copia completa de la escena, sin marca de fábrica. */
    fun duplicar(escenas: List<Escena>, id: String, nuevoId: () -> String): List<Escena> {
        if (escenas.size >= LIMITE_DE_ESCENAS) return escenas
        val original = escenas.firstOrNull { it.id == id } ?: return escenas
        // The copy keeps activa, conCamara, fondo and capas. Clearing deFabrica means a copy of
        // the en-vivo scene can be renamed and deleted.
        val copia = original.copy(id = nuevoId(), nombre = "${original.nombre} (copia)", deFabrica = null)
        return escenas + copia
    }

    /**
     * Factory scenes keep their name, and an unknown id leaves the list as it is.
     */
    fun renombrar(escenas: List<Escena>, id: String, nombre: String): List<Escena> =
        escenas.map { if (it.id == id && it.deFabrica == null) it.copy(nombre = nombre) else it }

    /** La de fábrica no se borra. */
    fun borrar(escenas: List<Escena>, id: String): List<Escena> =
        escenas.filterNot { it.id == id && it.deFabrica == null }

    /**
     * Only the en-vivo factory scene ignores the flag, so it always stays as it was.
     */
    fun activar(escenas: List<Escena>, id: String, activa: Boolean): List<Escena> =
        escenas.map { when {
            it.id != id -> it
            it.deFabrica == EscenaDeFabrica.EN_VIVO -> it // la en-vivo no se desactiva
            else -> it.copy(activa = activa)
        } }

    /** Guarda los elementos de una orientación y los refleja en la otra. */
    fun conLaCapa(
        escenas: List<Escena>,
        id: String,
        orientacion: Orientacion,
        elementos: List<ElementoDeLaCapa>,
    ): List<Escena> = escenas.map { escena ->
        if (escena.id != id) return@map escena
        escena.copy(capas = capasCon(escena, orientacion, elementos))
    }

    /** Las capas de [escena] con [elementos] en [orientacion] y su reflejo en la
     *  otra orientación (ver [CapaEntreOrientaciones]). */
    fun capasCon(
        escena: Escena,
        orientacion: Orientacion,
        elementos: List<ElementoDeLaCapa>,
    ): Map<Orientacion, List<ElementoDeLaCapa>> {
        val laOtra = orientacion.laOtra
        val contraparte = escena.capas[laOtra] ?: emptyList()
        // The counterpart is read from the stored capas before they are replaced, and is empty if
        // that orientation had no entry. The later pairs override the existing keys.
        return escena.capas + (orientacion to elementos) +
            (laOtra to CapaEntreOrientaciones.reflejar(elementos, contraparte))
    }

    /** La escena por id (la de fábrica como respaldo si se borró). */
    fun escenaOEnVivo(escenas: List<Escena>, id: String?): Escena =
        escenas.firstOrNull { it.id == id } ?: enVivo(escenas)

    /**
     * Falls back to the built-in en-vivo scene when the list holds none.
     */
    fun enVivo(escenas: List<Escena>): Escena =
        escenas.firstOrNull { it.deFabrica == EscenaDeFabrica.EN_VIVO } ?: EscenasDeFabrica.enVivo

    /** Una lista vacía para cada orientación. */
    fun capasVacias(): Map<Orientacion, List<ElementoDeLaCapa>> =
        Orientacion.entries.associateWith { emptyList<ElementoDeLaCapa>() }
}
