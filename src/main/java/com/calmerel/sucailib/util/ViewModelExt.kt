/*
 * Runs block in viewModelScope, so clearing the ViewModel cancels it. The finally step makes
 * onComplete run on success, failure or cancellation. A thrown error reaches onError through the
 * handler, after onComplete.
 */
package com.calmerel.sucailib.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun ViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    onComplete: () -> Unit = {}
) {
    viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
        onError(throwable)
    }) {
        try {
            block()
        } finally {
            onComplete()
        }
    }
}
