/*
 * Exposes a flow derived from two StateFlows as a StateFlow, whose value applies transform to both
 * inputs' current values on each read.
 */
package com.renvodor.playscore.utils.extensions

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

internal class CombineStateFlow<T, S, R>(private val inStateFlow1: StateFlow<T>, private val inStateFlow2: StateFlow<S>, private val transform: (T, S) -> R, private val outFlow: Flow<R>) : Flow<R> by outFlow, StateFlow<R> {
    override val value
        get() = transform(inStateFlow1.value, inStateFlow2.value)

    override val replayCache
        get() = listOf(value)

    override suspend fun collect(collector: FlowCollector<R>): Nothing {
        outFlow.collect(collector)
        // Keeps collect from returning after outFlow completes, as the StateFlow contract
        // requires.
        awaitCancellation()
    }
}
