package com.calmerel.base.utils

import android.widget.TextView

/**
 * The field's text, or null after toasting msg when the field is blank.
 */
fun TextView.checkBlank(msg: String): String? {
    val text = text.toString()
    if (text.isBlank()) {
        ToastUtils.showToast(context, msg)
        return null
    }
    return text
}

/** The same check with the field passed first. */
@JvmName("checkBlankOf")
fun checkBlank(view: TextView, msg: String): String? = view.checkBlank(msg)
