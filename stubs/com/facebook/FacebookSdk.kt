package com.facebook

/**
 * Stand-in del SDK de Facebook (com.facebook.android:facebook-login, que inicia sesión sólo en
 * Facebook, un servicio que aquí no se alcanza): sólo lo que llama la app.
 * Guarda el id de la app con que inicia sesión [com.facebook.login.LoginManager].
 */
object FacebookSdk {
    private var idDeLaApp: String? = null

    @JvmStatic
    fun setApplicationId(applicationId: String) {
        idDeLaApp = applicationId
    }

    @JvmStatic
    fun getApplicationId(): String? = idDeLaApp
}
