package com.briretix.tallycast.ui.escenas

/** Los elementos que se pueden agregar a una escena. */
enum class TipoDeElemento { TEXTO, IMAGEN, CARRUSEL, EQUIPOS, MARCADOR }
