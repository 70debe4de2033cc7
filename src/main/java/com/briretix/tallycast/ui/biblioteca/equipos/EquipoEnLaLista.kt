/*
 * One team's row data for the team list; ListaDeEquipos.vista filters it by deporte and searches
 * its normalized nombre.
 */
package com.briretix.tallycast.ui.biblioteca.equipos

import android.graphics.Bitmap
import com.briretix.tallycast.core.Deporte

data class EquipoEnLaLista(
    val id: String,
    val nombre: String,
    val nombreCorto: String,
    val deporte: Deporte,
    val colorAsignado: Int,
    val escudo: Bitmap?,
)
