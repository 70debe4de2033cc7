package com.briretix.tallycast.core

/** Tamaño del texto. */
enum class TamanoDeTexto { ETIQUETA, CHICO, MEDIANO, GRANDE }
