package com.briretix.tallycast.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.briretix.tallycast.R
import com.briretix.tallycast.core.Mitad
import com.briretix.tallycast.ui.componentes.IconoDeSuma
import com.briretix.tallycast.ui.theme.Espacio
import com.briretix.tallycast.ui.theme.colores
import com.briretix.tallycast.ui.theme.cromo
import com.briretix.tallycast.ui.theme.tipo
import com.briretix.tallycast.ui.theme.tocable

// Entry picker panel: header, previous and next entry buttons,
// the half selector and the "ready" action that closes the panel.
@Composable
private fun ElegirLaEntrada(
    entrada: Int,
    mitad: Mitad,
    horizontal: Boolean,
    alCerrar: () -> Unit,
    alCambiarEntrada: (Int) -> Unit,
    alFijarMitad: (Mitad) -> Unit
) {
    // Resolved once here because the semantics block below is not composable and cannot call
    // stringResource, yet needs the same text as the visible label.
    val listo = stringResource(R.string.estudio_reloj_listo)
    CabeceraDelPanel(stringResource(R.string.estudio_entrada)) {
        CerrarElPanel(alCerrar)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(Espacio.xs), verticalAlignment = Alignment.CenterVertically) {
        // The callback receives a step of -1 or +1, not the new entry number; nothing here keeps
        // the entry within any range.
        BotonDeIcono(stringResource(R.string.estudio_entrada_anterior), IconoDeMenos, { alCambiarEntrada(-1) }, alto = MedidasDelEstudio.ALTO_DE_ACCION)
        // Weight 1f lets the number take the space left between the two buttons, keeping them at
        // the edges; maxLines = 1 stops a long number from making the row taller.
        Text(
            "${entrada}ª",
            Modifier.weight(1f),
            textAlign = TextAlign.Center,
            color = MaterialTheme.colores.tinta,
            maxLines = 1,
            style = MaterialTheme.tipo.cifraDelReloj.copy(fontSize = 30.sp)
        )
        BotonDeIcono(stringResource(R.string.estudio_entrada_siguiente), IconoDeSuma, { alCambiarEntrada(1) }, alto = MedidasDelEstudio.ALTO_DE_ACCION)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(Espacio.xs), verticalAlignment = Alignment.Top) {
        // Both options weigh 1f, so they split the width evenly. Which one is selected comes only
        // from mitad; the panel keeps no state of its own.
        OpcionDelPanel(stringResource(R.string.estudio_mitad_alta), mitad == Mitad.ALTA, { alFijarMitad(Mitad.ALTA) }, Modifier.weight(1f))
        OpcionDelPanel(stringResource(R.string.estudio_mitad_baja), mitad == Mitad.BAJA, { alFijarMitad(Mitad.BAJA) }, Modifier.weight(1f))
    }
    Box(
        Modifier
            .fillMaxWidth()
            .height(MedidasDelEstudio.ALTO_DE_ACCION)
            .cromo(forma = MaterialTheme.shapes.small, fondo = MaterialTheme.colores.tinta)
            .tocable(escala = 0.97f, onClick = { alCerrar() })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = listo
            },
        contentAlignment = Alignment.Center
    ) {
        Text(listo, color = MaterialTheme.colores.sobreTinta, maxLines = 1, style = MaterialTheme.tipo.rotuloDeLaEscena)
    }
    if (horizontal) Spacer(Modifier.height(Espacio.xs))
}
