package com.briretix.tallycast.core

/** The score overlay's layout: BARRA, COMPACTO or ESQUINA. */
enum class EstiloMarcador { BARRA, COMPACTO, ESQUINA }
