package com.briretix.tallycast.ui

/** Qué cuadro es la escena al aire: [ESCENA] o [REPETICION]. */
enum class EscenaEmitida { ESCENA, REPETICION }
