/*
 * Enumerates ten piece kinds; the constants carry no data or behavior.
 */
package com.briretix.tallycast.ui

enum class Pieza { LOCAL, RESULTADO, VISITANTE, MINUTO, PERIODO, BASES, CUENTA, BARRA, SEPARADOR, HUECO }
