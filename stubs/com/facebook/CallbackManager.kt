package com.facebook

import android.content.Intent
import com.facebook.login.LoginResult

/** Stand-in del SDK de Facebook: lleva el resultado del inicio de sesión a la respuesta registrada. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

internal class CallbackManagerImpl : CallbackManager {
    var respuesta: FacebookCallback<LoginResult>? = null

    /**
     * Always false without calling the callback, unlike the SDK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}
