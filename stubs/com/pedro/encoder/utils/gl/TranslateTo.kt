package com.pedro.encoder.utils.gl

// Stand-in for RootEncoder's TranslateTo: the anchored positions of an image filter.

/** Posiciones fijas de un filtro de imagen en el cuadro. */
enum class TranslateTo { TOP_LEFT, CENTER }
