package com.briretix.tallycast.ui.biblioteca.equipos

import com.briretix.tallycast.core.Deporte

/**
 * Un chip del filtro por deporte; el que no tiene [deporte] es «Todos».
 */
data class ChipDeDeporte(val deporte: Deporte?)
