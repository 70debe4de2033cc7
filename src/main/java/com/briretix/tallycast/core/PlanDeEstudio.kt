package com.briretix.tallycast.core

/** Lo que hace el estudio con los destinos marcados: a cuáles emite y si además graba. */
data class PlanDeEstudio(val emisiones: List<Destino>, val grabar: Boolean)
