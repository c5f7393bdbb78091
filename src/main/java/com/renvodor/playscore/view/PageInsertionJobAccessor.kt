/*
 * Exposes the holder's pageInsertionJob as a property; reads and writes pass straight through to
 * the holder.
 */
package com.renvodor.playscore.view

import kotlinx.coroutines.Job

internal class PageInsertionJobAccessor(private val holder: DocumentFragment.PageViewHolder) {
    var pageInsertionJob: Job?
        get() = holder.pageInsertionJob
        set(value) { holder.pageInsertionJob = value }
}
