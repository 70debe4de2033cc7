package com.briretix.tallycast.data

import java.util.UUID

/**
 * De dónde salen las identidades de los partidos.
 */
fun interface GeneradorDeId {
    fun nuevo(): String

    companion object {
        /**
         * Each call gives a new random UUID string. As a fun interface, a fixed lambda can stand
         * in for it.
         */
        val aleatorio = GeneradorDeId { UUID.randomUUID().toString() }
    }
}
