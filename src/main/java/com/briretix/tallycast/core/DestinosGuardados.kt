package com.briretix.tallycast.core

/** Los destinos guardados, en orden, y los índices de los que están marcados. */
data class DestinosGuardados(val destinos: List<Destino>, val activos: Set<Int>)
