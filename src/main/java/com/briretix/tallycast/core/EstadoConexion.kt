package com.briretix.tallycast.core

/** The connection state. */
enum class EstadoConexion { FUERA, CONECTANDO, AL_AIRE, SIN_CONEXION, GRABANDO }
