// Stand-in for Anko 0.9.1 (org.jetbrains.anko: anko-common and anko-sdk23), which is not served here:
// only the helpers the app calls, on Android's own View, Intent and Toast.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import java.io.Serializable

/**
 * Extension helpers that forward to Android's own View, Intent, Toast, TextView and ImageView
 * calls.
 */
fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).fillExtras(params))

/** Puts each pair into the intent's extras, by the value's type. */
fun Intent.fillExtras(params: Array<out Pair<String, Any?>>): Intent {
    // Char, Short and array values fall to the Serializable branch here, where Anko has typed
    // branches for them, and an unsupported type throws IllegalArgumentException rather than
    // Anko's AnkoException.
    for ((key, value) in params) when (value) {
        null -> putExtra(key, null as Serializable?)
        is Int -> putExtra(key, value)
        is Long -> putExtra(key, value)
        is String -> putExtra(key, value)
        is CharSequence -> putExtra(key, value)
        is Boolean -> putExtra(key, value)
        is Float -> putExtra(key, value)
        is Double -> putExtra(key, value)
        is Bundle -> putExtra(key, value)
        is Parcelable -> putExtra(key, value)
        is Serializable -> putExtra(key, value)
        else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
    }
    return this
}

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.longToast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

var TextView.textColor: Int
    get() = throw UnsupportedOperationException("textColor has no getter")
    set(v) = setTextColor(v)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource has no getter")
    set(v) = setImageResource(v)
