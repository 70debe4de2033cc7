/*
 * Same three points as PuntoAlineado, but private, so only this file can reference them.
 */
package com.briretix.tallycast.core

private enum class PuntoDelEje { INICIO, CENTRO, FIN }
