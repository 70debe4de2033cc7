package com.briretix.tallycast.streaming

/** De dónde sale el video al aire: la cámara o un clip grabado. */
enum class FuenteDelAire { CAMARA, CLIP }
