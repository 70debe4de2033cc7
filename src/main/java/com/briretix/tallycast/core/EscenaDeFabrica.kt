package com.briretix.tallycast.core

/**
 * Las cuatro escenas de fábrica.
 */
enum class EscenaDeFabrica { PREVIA, EN_VIVO, PAUSA, FINAL }
