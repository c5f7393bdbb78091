/*
 * Callback returning true once the captured coroutine context's job is no longer active, such as
 * after cancellation.
 */
package com.renvodor.playscore.work

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive

class ProgressNotificationCheck(
    private val localCoroutineContext: CoroutineContext
) : Function0<Boolean> {
    override fun invoke(): Boolean = localCoroutineContext.isActive.not()
}
