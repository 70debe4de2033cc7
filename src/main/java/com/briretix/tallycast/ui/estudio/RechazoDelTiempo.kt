package com.briretix.tallycast.ui.estudio

/** Cuándo un texto no sirve como momento. */
enum class RechazoDelTiempo { SEGUNDOS, MINUTOS, FORMATO }
