package com.briretix.tallycast.ui.theme

/**
 * Preferencia visual raíz: claro, oscuro o automático.
 */
enum class Tema {
    /**
     * Renaming a constant changes the text that name() and valueOf() use.
     */
    CLARO,
    OSCURO,
    AUTO,
}
