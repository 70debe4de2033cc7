package com.briretix.tallycast.ui.estudio

/** Cuál de las dos puntas se está llevando. */
enum class Asa { INICIO, FIN }
