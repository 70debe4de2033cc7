package com.briretix.tallycast.core

/** El eje de una guía. */
enum class EjeDeLaGuia {
    VERTICAL,
    HORIZONTAL,
}
