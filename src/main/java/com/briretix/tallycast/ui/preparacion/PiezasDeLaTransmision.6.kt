package com.briretix.tallycast.ui.preparacion

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import com.briretix.tallycast.R
import com.briretix.tallycast.ui.theme.tocable

/**
 * Menú de salida: **tres puntos** con desplegable «Desconectar». Un círculo
 * tocable abre el desplegable, y su única opción lo cierra y desconecta.
 */
@Composable
private fun MenuDeLaSalida(nombre: String, alDesconectar: () -> Unit) {
    // Plain remember does not survive configuration changes, so the menu reopens closed after a
    // rotation.
    var abierto by remember { mutableStateOf(false) }
    // Una sola etiqueta cubre al icono y al botón: los descendientes se funden
    // y `contentDescription` da el nombre que se lee.
    val masOpciones = stringResource(R.string.salida_mas_opciones, nombre)
    // DropdownMenu places itself against this outer Box, so the menu opens from the top-left
    // corner of the button.
    Box(contentAlignment = Alignment.TopStart) {
        // Clip comes before tocable, so anything tocable draws stays inside the circle.
        Box(
            modifier = Modifier
                .size(MedidaDelAsistente.altoDelInterruptor)
                .clip(CircleShape)
                .tocable { abierto = true }
                .semantics(mergeDescendants = true) {
                    contentDescription = masOpciones
                    role = Role.Button
                },
            contentAlignment = Alignment.Center,
        ) {
            TresPuntos()
        }
        // A dismissal, such as a tap outside or Back, only closes the menu and never disconnects.
        DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
            // The item closes the menu first, then calls alDesconectar.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.salida_desconectar, nombre)) },
                onClick = { abierto = false; alDesconectar() },
            )
        }
    }
}
