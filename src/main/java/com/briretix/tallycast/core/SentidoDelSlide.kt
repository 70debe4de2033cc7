package com.briretix.tallycast.core

/** Hacia dónde corre el slide del carrusel. */
enum class SentidoDelSlide { IZQUIERDA_A_DERECHA, DERECHA_A_IZQUIERDA }
