package com.pedro.library.multiple

// Stand-in for RootEncoder's MultiType: which client list of a MultiStream an output is in.

/** El protocolo de una salida de [MultiStream]. */
enum class MultiType { RTMP, RTSP, SRT, UDP }
