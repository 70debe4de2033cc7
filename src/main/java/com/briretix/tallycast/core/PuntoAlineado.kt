/*
 * Three alignment points along an axis: start, centre and end, in that order.
 */
package com.briretix.tallycast.core

enum class PuntoAlineado { INICIO, CENTRO, FIN }
