/*
 * Suspends the caller for one second without blocking a thread.
 */
package app.export

import kotlinx.coroutines.delay

class DelayCoroutine {
    suspend operator fun invoke() {
        delay(1000)
    }
}
