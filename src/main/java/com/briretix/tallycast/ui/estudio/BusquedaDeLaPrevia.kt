package com.briretix.tallycast.ui.estudio

/** Cómo busca la previa la posición pedida: al cuadro exacto, o al cuadro clave de antes. */
enum class BusquedaDeLaPrevia { EXACTA, CUADRO_CLAVE }
