package com.facebook

/** Stand-in del SDK de Facebook: cómo termina un inicio de sesión. */
interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)

    fun onCancel()

    fun onError(error: FacebookException)
}
