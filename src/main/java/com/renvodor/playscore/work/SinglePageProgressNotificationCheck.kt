/*
 * Callback that reports true after the captured context's job stops being active, and false while
 * it runs or when the context has no job.
 */
package com.renvodor.playscore.work

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive

class SinglePageProgressNotificationCheck(
    private val localCoroutineContext: CoroutineContext
) : Function0<Boolean> {
    override fun invoke(): Boolean = localCoroutineContext.isActive.not()
}
