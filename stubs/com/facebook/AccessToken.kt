package com.facebook

/** Stand-in del SDK de Facebook: el token de la sesión, con sus permisos concedidos. */
class AccessToken(
    val token: String,
    val applicationId: String,
    val permissions: Set<String>,
    val expires: Long,
) {
    val isExpired: Boolean get() = System.currentTimeMillis() >= expires

    companion object {
        private var actual: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = actual

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            // Only kept in memory; the SDK also caches it.
            actual = accessToken
        }
    }
}
