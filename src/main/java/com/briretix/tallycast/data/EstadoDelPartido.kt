package com.briretix.tallycast.data

/** Estado del partido. */
enum class EstadoDelPartido { PREPARADO, EN_CURSO, TERMINADO }
