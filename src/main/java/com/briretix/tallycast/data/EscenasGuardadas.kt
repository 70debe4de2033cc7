package com.briretix.tallycast.data

import com.briretix.tallycast.core.Escena
import com.briretix.tallycast.core.EscenasCodec
import com.briretix.tallycast.core.EscenasDeFabrica

/**
 * Persistencia de la biblioteca de escenas con codec versionado ([EscenasCodec]) sobre
 * [GuardadoDeClaves]. Sin nada guardado → escenas de fábrica.
 */
class EscenasGuardadas(private val guardado: GuardadoDeClaves) {

    fun leer(): List<Escena> {
        // A read that throws is treated like no saved key and yields the factory scenes; stored
        // text goes to the decoder unchanged.
        val texto = runCatching { guardado.leer(CLAVE) }.getOrNull()
            ?: return EscenasDeFabrica.escenasIniciales()
        return EscenasCodec.decode(texto)
    }

    fun guardar(escenas: List<Escena>) {
        guardado.escribir(CLAVE, EscenasCodec.encode(escenas))
    }

    companion object { const val CLAVE = "escenas_v1" }
}
