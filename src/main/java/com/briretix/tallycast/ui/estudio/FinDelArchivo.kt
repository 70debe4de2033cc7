package com.briretix.tallycast.ui.estudio

/**
 * Qué pasa cuando Previa llega al final del material.
 */
enum class FinDelArchivo {
    /**
     * Renaming or reordering entries changes their name and ordinal values.
     */
    NADA,
    AVISAR_QUE_NO_HAY_IMAGEN,
    DAR_LA_VUELTA,
    TERMINAR_EL_TRAMO,
}
