package com.briretix.tallycast.ui.estudio

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.briretix.tallycast.ui.theme.colores

private fun textoDelEscrito(escrito: MutableState<String>) = escrito.value

private fun fijarTextoEscrito(escrito: MutableState<String>, s: String) {
    escrito.value = s
}

/** Confirms the entered number if it is valid; empty closes; invalid does nothing. */
private fun alConfirmar(alCerrar: () -> Unit, aplicable: Int?, alAplicar: (Int) -> Unit, escrito: MutableState<String>) {
    if (textoDelEscrito(escrito).isEmpty()) {
        alCerrar()
    } else {
        // alCerrar is not called on this path, not even after alAplicar runs.
        aplicable?.let(alAplicar)
    }
}

/**
 * Null means no colour override, so enabled content keeps its default colour; only disabled
 * content gets atenuado2.
 */
@Composable
private fun habilitadoOCanto(habilitado: Boolean): Color? =
    if (habilitado) null else MaterialTheme.colores.atenuado2
