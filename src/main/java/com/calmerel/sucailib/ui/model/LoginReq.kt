package com.calmerel.sucailib.ui.model

/**
 * Login request: user name and password.
 */
data class LoginReq(
    var username: String = "",
    var password: String = ""
)
