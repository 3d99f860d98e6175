package com.calmerel.sucailib.ui.model

/**
 * One row of the permission dialog: the permission's name and why it is needed. Equal by value, so
 * a tip shared by two permissions is listed once.
 */
data class PermissionTip(
    val title: String,
    val desc: String
)
