package com.briretix.tallycast.core

/** Protocolo soportado para publicar. */
enum class StreamProtocol { RTMP, SRT }
