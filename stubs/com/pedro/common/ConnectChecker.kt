package com.pedro.common

// Stand-in for RootEncoder's ConnectChecker: the callbacks of one output's connection.

/** Recibe lo que pasa con la conexión de una salida. */
interface ConnectChecker {
    fun onConnectionStarted(url: String)
    fun onConnectionSuccess()
    fun onConnectionFailed(reason: String)
    fun onDisconnect()
    fun onAuthError()
    fun onAuthSuccess()

    /** El stand-in no mide el bitrate; quien no lo sigue no tiene que escribirlo. */
    fun onNewBitrate(bitrate: Long) {}
}
