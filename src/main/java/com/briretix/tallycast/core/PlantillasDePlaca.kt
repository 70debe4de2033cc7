package com.briretix.tallycast.core

/** Textos de la placa; el título puede faltar (null). */
data class PlantillasDePlaca(val titulo: String?, val detalle: String)
