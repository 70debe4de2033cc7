package com.briretix.tallycast.core

enum class Encuadre {
    /** La fuente cubre todo el destino y recorta los excedentes. */
    CUBRIR,

    /** La fuente cabe completa y deja márgenes cuando la proporción no coincide. */
    CONTENER
}
