package com.briretix.tallycast.ui.estudio

/** La parte de la banda del fragmento donde cayó el dedo: una de las manijas o la banda misma. */
enum class ZonaDeLaBanda { INICIO, BANDA, FIN }
