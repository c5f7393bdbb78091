/*
 * Posts runnables on a Handler tied to a Lifecycle. Each call adds its own observer that removes
 * the runnable on ON_DESTROY, so a runnable still pending then does not run.
 */
package com.renvodor.playscore.utils.extensions

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.renvodor.playscore.PlayScoreDispatchers

/**
 * Posts r now. When the lifecycle is destroyed, r is removed from
 * this handler if still pending.
 */
fun Handler.postSafe(r : Runnable, lifecycle: Lifecycle) {
    post(r)
    lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(){
            this@postSafe.removeCallbacks(r)
        }
    })
}

/**
 * Same as postSafe, but the runnable first waits delayMillis.
 */
fun Handler.postDelayedSafe(r : Runnable, delayMillis: Long, lifecycle: Lifecycle) {
    postDelayed(r, delayMillis)
    lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(){
            this@postDelayedSafe.removeCallbacks(r)
        }
    })
}
