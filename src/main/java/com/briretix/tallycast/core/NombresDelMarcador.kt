package com.briretix.tallycast.core

/** Cómo se muestran los nombres de los equipos sobre el marcador. */
enum class NombresDelMarcador { CORTO, COMPLETO, NINGUNO }
