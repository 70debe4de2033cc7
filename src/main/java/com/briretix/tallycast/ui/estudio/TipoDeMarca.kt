package com.briretix.tallycast.ui.estudio

/** Qué jugada señala una marca de la repetición. */
enum class TipoDeMarca { GOL }
