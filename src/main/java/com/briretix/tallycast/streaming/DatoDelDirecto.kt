package com.briretix.tallycast.streaming

/** Un dato del directo que el encoder puede no informar. */
enum class DatoDelDirecto { BITRATE, FPS }
