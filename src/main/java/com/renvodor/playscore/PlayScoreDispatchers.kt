/*
 * Holds process-wide single-thread executors and a main-thread Handler, all created once on first
 * access to the object, so each executor runs its tasks one at a time in submission order.
 */
package com.renvodor.playscore

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object PlayScoreDispatchers {

    /**
     * Coroutines launched on this dispatcher run document work serially.
     */
    val DOCUMENT_PROCESSING_DISPATCHER: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val CURSOR_PLAYER_EXECUTOR: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()!!
    val CAMERA_EXECUTOR: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()!!
    val MAIN_HANDLER = Handler(Looper.getMainLooper())
}
