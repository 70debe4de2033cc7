@file:JvmName("SeleccionDeLaMuestraKt")

package com.briretix.tallycast.ui.escenas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.briretix.tallycast.ui.biblioteca.equipos.EquipoEnLaLista

/**
 * Devuelve la selección de la muestra, creada una sola vez por
 * cada lista de equipos (y cada partido, si entró uno).
 */
@Composable
fun recordarSeleccionDeLaMuestra(
    equipos: List<EquipoEnLaLista>,
    partido: MuestraDelPartido? = null,
): SeleccionDeLaMuestra = remember(equipos, partido) { SeleccionDeLaMuestra(equipos, partido) }
