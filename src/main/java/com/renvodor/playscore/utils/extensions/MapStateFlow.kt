/*
 * Adapts a source StateFlow into a StateFlow of transformed values, with emissions taken from a
 * separate outFlow; each read of value reruns transform on the source's current value.
 */
package com.renvodor.playscore.utils.extensions

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

internal class MapStateFlow<T, R>(
    private val inStateFlow: StateFlow<T>,
    private val transform: (value: T) -> R,
    private val outFlow: Flow<R>
) : Flow<R> by outFlow, StateFlow<R> {
    override val value: R
        get() = transform(inStateFlow.value)
    override val replayCache: List<R>
        get() = listOf(value)

    /**
     * StateFlow collection never completes, so once outFlow ends this suspends until cancelled.
     */
    override suspend fun collect(collector: FlowCollector<R>): Nothing {
        outFlow.collect(collector)
        awaitCancellation()
    }
}
