package com.briretix.tallycast.core

/** Uno de los dos equipos del partido: UNO es el local ({equipo1}), DOS el visitante. */
enum class Lado { UNO, DOS }
