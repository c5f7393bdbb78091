/*
 * Callback that, when invoked, calls abort on the held progress notification.
 */
package com.renvodor.playscore.work

class SinglePageImageGetterAbort(
    private val progressNotification: DocumentProcessor.ProgressNotificationImpl
) : Function0<Unit> {
    override fun invoke() {
        this.progressNotification.abort()
    }
}
