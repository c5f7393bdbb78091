/*
 * A no-argument callback that calls abort on the given progress notification.
 */
package com.renvodor.playscore.work

class ImageGetterAbort(
    private val progressNotification: DocumentProcessor.ProgressNotificationImpl
) : Function0<Unit> {
    override fun invoke() {
        this.progressNotification.abort()
    }
}
