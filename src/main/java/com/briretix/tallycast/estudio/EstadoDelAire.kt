package com.briretix.tallycast.estudio

/** Cómo está la emisión hacia sus salidas. */
enum class EstadoDelAire { EN_VIVO, CONECTANDO, RECONECTANDO, GRABANDO }
