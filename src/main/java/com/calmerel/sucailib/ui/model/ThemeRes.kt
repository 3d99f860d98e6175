package com.calmerel.sucailib.ui.model

/**
 * Storage keys of the splash-page and scan-page images; either may be unset.
 */
data class ThemeRes(
    var indexPage: String?,
    var scanPage: String?
)
