package com.briretix.tallycast.ui.estudio

/** Cómo quedó una fila del chequeo antes de salir: bien, con aviso, o todavía revisándose. */
enum class EstadoDeLaFila { OK, AVISO, PENDIENTE }
