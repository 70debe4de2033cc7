package com.briretix.tallycast.core

/**
 * El papel de un elemento dentro de la capa. Los diseños de fábrica ubican cada elemento por su
 * rol; se guarda por nombre.
 */
enum class Rol { MARCADOR, CARRUSEL, EQUIPOS, ETIQUETA, TITULO, PRESENTADO, LOGO }
