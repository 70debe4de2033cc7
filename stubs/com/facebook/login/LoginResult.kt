package com.facebook.login

import com.facebook.AccessToken

/** Stand-in del SDK de Facebook: la sesión iniciada y los permisos que se concedieron o negaron. */
class LoginResult(
    val accessToken: AccessToken,
    val recentlyGrantedPermissions: Set<String>,
    val recentlyDeniedPermissions: Set<String>,
)
