package com.pedro.encoder

// Stand-in for RootEncoder's CodecErrorCallback: how the encoders report a failure.

import android.media.MediaCodec
import com.pedro.encoder.utils.CodecUtil

/** Aviso de fallo de un codificador; `onEncodeError` dice si se intenta seguir. */
interface CodecErrorCallback {
    fun onCodecError(type: CodecUtil.CodecTypeError, e: MediaCodec.CodecException)
    fun onEncodeError(type: CodecUtil.CodecTypeError, e: IllegalStateException): Boolean
}
