/*
 * Passes results between destinations through a back stack entry's SavedStateHandle: setResult
 * stores a value under a key, and observeResult watches that key as LiveData tied to a lifecycle
 * owner.
 */
package com.renvodor.playscore.utils.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.renvodor.playscore.R

inline fun <T> NavController.observeResult(
    resultKey: String,
    lifecycleOwner: LifecycleOwner,
    onceOnly: Boolean = false,
    crossinline observer: (T) -> Unit
) {
    val backStackEntry = getBackStackEntry(graph.id)
    val savedStateHandle = backStackEntry.savedStateHandle
    // Clearing first keeps a value left from an earlier result from reaching the new observer.
    savedStateHandle.remove<Any>(resultKey) // discard anything already there
    savedStateHandle.getLiveData<T>(resultKey).observe(lifecycleOwner, Observer {
        // With onceOnly, the key is removed from the handle so the result is not kept for later
        // readers.
        if (onceOnly) savedStateHandle.remove<Any>(resultKey)
        observer(it)
    })
}

fun <T> NavController.setResult(resultKey: String, result: T) {
    val backStackEntry = getBackStackEntry(R.id.navigation_main)
    backStackEntry.savedStateHandle[resultKey] = result
}
