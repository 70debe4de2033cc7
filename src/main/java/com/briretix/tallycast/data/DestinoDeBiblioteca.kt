package com.briretix.tallycast.data

import com.briretix.tallycast.core.Destino

/** Un destino guardado en la biblioteca, con su id y el nombre con que se muestra. */
data class DestinoDeBiblioteca(
    val id: String,
    val nombre: String,
    val destino: Destino,
)
