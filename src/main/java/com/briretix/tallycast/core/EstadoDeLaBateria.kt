package com.briretix.tallycast.core

/**
 * The phone's battery: [nivel] in percent and whether it is charging.
 */
data class EstadoDeLaBateria(val nivel: Int, val cargando: Boolean) {
    companion object {
        /** From the battery broadcast's extras; null when the level isn't readable
         * (negative nivel or escala not above 0). */
        fun deLosExtras(nivel: Int, escala: Int, estado: Int, enchufado: Int): EstadoDeLaBateria? {
            // A zero escala would divide by zero below, so it returns null.
            if (nivel < 0 || escala <= 0) return null
            // Being plugged in counts as charging even when the reported status is neither
            // charging nor full.
            val cargando = enchufado != 0 || estado == COMPLETO || estado == CARGANDO
            // Integer division truncates: nivel 199 of escala 200 gives 99, not 99.5.
            return EstadoDeLaBateria(nivel = nivel * 100 / escala, cargando = cargando)
        }

        private const val CARGANDO = 2 // BatteryManager.BATTERY_STATUS_CHARGING
        private const val COMPLETO = 5 // BatteryManager.BATTERY_STATUS_FULL
    }
}
