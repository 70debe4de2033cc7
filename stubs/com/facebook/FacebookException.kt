package com.facebook

/** Stand-in del SDK de Facebook: un fallo del SDK. */
open class FacebookException(message: String?) : RuntimeException(message)
