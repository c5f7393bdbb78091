/*
 * Runs the suspending work in the caller's coroutine, returning when it finishes.
 */
package com.renvodor.playscore.work

suspend fun runJob(work: suspend () -> Unit) {
    work()
}
