package com.briretix.tallycast.ui.preparacion

/**
 * Las hojas de opciones que abre el paso de la transmisión.
 */
enum class HojaDeLaTransmision { CALIDAD, VISIBILIDAD_DE_YOUTUBE, VISIBILIDAD_DE_FACEBOOK, DESTINO_DE_FACEBOOK }
