/*
 * Starts a lazily created coroutine in lifecycleScope only once the owner reaches a required
 * state, and cancels it when a later event leaves the state below that.
 */
package com.renvodor.playscore.utils.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

fun LifecycleOwner.launchWhenAtLeastOrCancel(requiredState: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) =
        lifecycleScope.launch(start = CoroutineStart.LAZY, block = block).let { job ->
            lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
                fun onLifecycleEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
                    val lifecycle = owner.lifecycle;
                    // Every event is checked; start has no effect on a job already started or
                    // cancelled, so after a drop below the state the block does not run again.
                    if (lifecycle.currentState.isAtLeast(requiredState)) {
                        job.start()
                    } else if(job.isActive) {
                        job.cancel()
                    }
                }
            })
        }

fun LifecycleOwner.launchWhenResumedOrCancel(block: suspend CoroutineScope.() -> Unit) =
        launchWhenAtLeastOrCancel(Lifecycle.State.RESUMED, block)
