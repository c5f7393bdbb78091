/*
 * Extension helpers that derive a StateFlow from one or two source StateFlows, pairing the
 * transform with a flow built by map or combine.
 */
package com.renvodor.playscore.utils.extensions

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

fun <T, R> StateFlow<T>.mapStateFlow(transform: (T) -> R): StateFlow<R> {
    val encapsulatedFlow = map { transform(it) }
    return MapStateFlow(this, transform, encapsulatedFlow)
}

fun <T, S, R> StateFlow<T>.combineStateFlow(other: StateFlow<S>, transform: (T, S) -> R): StateFlow<R> {
    // The combined flow reruns transform whenever either source emits, using the latest value of
    // the other.
    val encapsulatedFlow = combine(other) { chordBuilderDef, footerState ->
        transform(chordBuilderDef, footerState)
    }
    return CombineStateFlow(this, other, transform, encapsulatedFlow)
}
