/*
 * Stores the chosen Tema under the key "tema" as a fixed lowercase name and reads it back by
 * reverse lookup; temaElegido exposes the shared theme flow to Compose as state.
 */
package com.briretix.tallycast.data

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import com.briretix.tallycast.ui.theme.Tema
import com.briretix.tallycast.ui.theme.TemaPorDefecto

class TemaGuardado(private val guardado: GuardadoDeClaves) {

    fun leer(): Tema {
        val nombre = guardado.leer(CLAVE)
        // A missing or unrecognised stored name falls back to TemaPorDefecto.
        return VALORES.entries.firstOrNull { it.value == nombre }?.key ?: TemaPorDefecto
    }

    fun guardar(tema: Tema) {
        // getValue throws for a Tema missing from VALORES.
        guardado.escribir(CLAVE, VALORES.getValue(tema))
    }

    companion object {
        const val CLAVE = "tema"

        private val VALORES = mapOf(
            Tema.CLARO to "claro",
            Tema.OSCURO to "oscuro",
            Tema.AUTO to "auto",
        )
    }
}

/**
 * Recomposes callers whenever PreferenciaDelTema.elegir sets a new theme.
 */
@Composable
fun temaElegido(): Tema = PreferenciaDelTema.estado(LocalContext.current).collectAsState().value
