package com.pedro.encoder.utils

// Stand-in for RootEncoder's CodecUtil: only the codec kind named in error reports.

/** Solo el tipo de codificador que nombran los avisos de fallo. */
object CodecUtil {
    enum class CodecTypeError { VIDEO, AUDIO }
}
