package com.calmerel.sucailib.ui.model

/**
 * The latest app version from gin/version/android. A forced update hides "ignore".
 */
data class VersionBean(
    var updateVersion: String,
    var downloadUrl: String,
    var isForceUpdate: Boolean,
    var content: String
)
