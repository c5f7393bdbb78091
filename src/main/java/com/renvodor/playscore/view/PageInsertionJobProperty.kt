/*
 * Reads and writes the holder's pageInsertionJob through explicit get and set methods, holding no
 * state of its own.
 */
package com.renvodor.playscore.view

import kotlinx.coroutines.Job

internal class PageInsertionJobProperty(private val holder: DocumentFragment.PageViewHolder) {
    fun get(): Job? {
        return holder.pageInsertionJob
    }

    fun set(value: Job?) {
        holder.pageInsertionJob = value
    }
}
