/*
 * Holds a mutable token string in a one-property data class.
 */
package com.calmerel.sucailib.ui.model

data class BaseReq(
    var token: String
)
